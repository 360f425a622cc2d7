/*
 * Adapts a one-argument Kotlin function into an RxJava Consumer, calling it on each accepted
 * value.
 */
package app.live

internal class FunctionConsumer3<T>(private val function: Function1<T, Unit>) : io.reactivex.functions.Consumer<T> {

    override fun accept(t: T) {
        function(t)
    }
}
