// Stand-in for Agora RTC 3.x IVideoFrameConsumer, in-process, for running under Robolectric.
package io.agora.rtc.mediaio;

/** Receives the frames a custom video source produces. */
public interface IVideoFrameConsumer {
    void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp);
}
