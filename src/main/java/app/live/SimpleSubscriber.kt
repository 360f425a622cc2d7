/*
 * Open RxJava observer with empty callbacks; onError prints the stack trace, so subclasses
 * override only what they need.
 */
package app.live

import io.reactivex.observers.DisposableObserver

open class SimpleSubscriber<T> : DisposableObserver<T>() {
    override fun onComplete() {}
    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onNext(t: T) {}
}
