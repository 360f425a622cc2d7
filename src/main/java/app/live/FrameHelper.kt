@file:JvmName("FrameHelper")

package app.live

/**
 * The JvmName annotation exposes this to Java as FrameHelper.checkFrame.
 */
fun checkFrame(frame: Any?) {
    // Intentionally does nothing with the frame.
}
