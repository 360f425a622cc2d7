/*
 * Logs only the message of an RxJava error, and one shared instance serves every stream.
 */
package app.live

import io.reactivex.functions.Consumer

class ThrowableLogger<T> : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppLogger.i(t.message)
    }

    companion object {
        val instance = ThrowableLogger<Any>()
    }
}
