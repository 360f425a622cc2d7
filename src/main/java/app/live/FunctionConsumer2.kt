/*
 * RxJava Consumer forwarding each value to a lambda, ignoring its result.
 */
package app.live

import io.reactivex.functions.Consumer

class FunctionConsumer2(private val impl: (Any?) -> Any?) : Consumer<Any?> {

    override fun accept(t: Any?) {
        impl(t)
    }
}
