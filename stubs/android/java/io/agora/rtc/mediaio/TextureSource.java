// Stand-in for Agora RTC 3.x TextureSource, in-process, for running under Robolectric.
package io.agora.rtc.mediaio;

import java.lang.ref.WeakReference;

import io.agora.rtc.gl.EglBase;

/**
 * Base of a custom video source. It maps the engine's IVideoSource calls onto the capturer
 * callbacks: onInitialize stores the consumer in {@link #mConsumer} and calls onCapturerOpened,
 * onStart calls onCapturerStarted, onStop onCapturerStopped and onDispose onCapturerClosed.
 * No texture or GL thread is created.
 */
public abstract class TextureSource implements IVideoSource {
    protected int mPixelFormat;
    protected WeakReference<IVideoFrameConsumer> mConsumer = new WeakReference<>(null);

    private final int width;
    private final int height;

    public TextureSource(EglBase.Context sharedContext, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        mConsumer = new WeakReference<>(consumer);
        return onCapturerOpened();
    }

    @Override
    public boolean onStart() {
        return onCapturerStarted();
    }

    @Override
    public void onStop() {
        onCapturerStopped();
    }

    @Override
    public void onDispose() {
        onCapturerClosed();
        mConsumer = new WeakReference<>(null);
    }

    @Override
    public int getBufferType() {
        return MediaIO.BufferType.TEXTURE.intValue();
    }

    protected abstract boolean onCapturerOpened();

    protected abstract boolean onCapturerStarted();

    protected abstract void onCapturerStopped();

    protected abstract void onCapturerClosed();
}
