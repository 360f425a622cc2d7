@file:JvmName("FrameHelper")

package app.live

/**
 * The JvmName annotation exposes this to Java as FrameHelper.checkFrame.
 */
fun checkFrame(frame: Frame<*>) {
    // Intentionally does nothing with the frame.
}
