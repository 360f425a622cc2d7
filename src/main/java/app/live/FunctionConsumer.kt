/*
 * Adapts a one-argument Kotlin lambda to an Rx Consumer by calling it for each item.
 */
package app.live

import io.reactivex.functions.Consumer

class FunctionConsumer<T>(private val function: Function1<T, Unit>) : Consumer<T> {
    override fun accept(t: T) {
        function.invoke(t)
    }
}
