package com.velmenia.live

import android.os.Looper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger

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

/** Counts the app's EventBus events of [type] (those that [which] takes) from its creation until [stop], to wait until every answer has reached the screens. */
class Posted(private val type: Class<*>, private val which: (Any) -> Boolean = { true }) {
    val count = AtomicInteger()

    init {
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun on(event: Any) {
        if (type.isInstance(event) && which(event)) count.incrementAndGet()
    }

    fun stop() = EventBus.getDefault().unregister(this)
}
