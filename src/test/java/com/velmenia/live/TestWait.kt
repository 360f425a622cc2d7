package com.velmenia.live

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper's pending work until [done] holds (network answers arrive on IO threads and
 * post back to it); fails after [seconds].
 */
fun waitFor(what: String = "the condition", seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}
