/*
 * Adapts a Kotlin function into an RxJava Function, returning its result for each non-null input.
 */
package app.live

internal class FunctionMapper<R>(private val function: Function1<Any?, R>) : io.reactivex.functions.Function<Any, R> {

    override fun apply(p1: Any): R {
        return function(p1)
    }
}
