package app.live

import java.util.Collections

/**
 * reverse in place
 */
fun <T: Any?> MutableList<T>.reverse() {
    // Reverses the receiver in place instead of returning a copy.
    Collections.reverse(this)
}
