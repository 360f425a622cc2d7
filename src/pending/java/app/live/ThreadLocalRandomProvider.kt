/*
 * Supplies one Random per thread: a thread's first read of random creates its instance, and later
 * reads on that thread reuse it.
 */
package app.live

import java.util.Random

class ThreadLocalRandomProvider : RandomSource() {
    private val randomStorage = RandomThreadLocal()

    override val random: Random
        get() = randomStorage.get()

    private class RandomThreadLocal : ThreadLocal<Random>() {
        override fun initialValue(): Random {
            return Random()
        }
    }
}
