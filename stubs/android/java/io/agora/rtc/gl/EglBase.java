// Stand-in for Agora RTC 3.x EglBase, in-process, for running under Robolectric.
package io.agora.rtc.gl;

/** Only the type of a shared EGL context is needed here; no EGL work is done. */
public abstract class EglBase {
    /** A shared EGL context handed to a {@link io.agora.rtc.mediaio.TextureSource}. */
    public interface Context {
    }
}
