/*
 * Wraps android Log info, verbose and error calls behind an enabled switch that is off by default.
 * Every message goes out under the tag prefixed with "debug_", and while disabled each method does
 * nothing.
 */
package app.live

import android.util.Log

class DebugLogger(
    val tag: String,
    val enabled: Boolean = false
) {
    val debugTag: String
        get() = "debug_$tag"

    fun info(msg: String) {
        if (enabled)
            Log.i(debugTag, msg)
    }

    fun v(msg: String) {
        if (enabled)
            Log.v(debugTag, msg)
    }

    fun error(msg: String) {
        if (enabled)
            Log.e(debugTag, msg)
    }
}
