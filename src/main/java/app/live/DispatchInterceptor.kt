/*
 * Declares a coroutine context element, found through its companion Key, that wraps continuations
 * and later releases them.
 */
package app.live

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 *  @ClassName :  DispatchInterceptor
 *  @Description :  用于分发协程
 */
interface DispatchInterceptor : CoroutineContext.Element {
    fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>
    fun releaseContinuation(continuation: Continuation<*>)
    companion object Key : CoroutineContext.Key<DispatchInterceptor>
}
