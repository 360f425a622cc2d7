// Stand-in for Agora RTC 3.x IVideoSource, in-process, for running under Robolectric.
package io.agora.rtc.mediaio;

/**
 * A custom video source. The engine calls onInitialize when the source is set, onStart when
 * video starts in a channel, onStop when it stops and onDispose when the source is dropped.
 */
public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    int getBufferType();
}
