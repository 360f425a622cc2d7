package app.live

import com.velmenia.live.core.rx.DisposableObserver
import com.velmenia.live.core.utils.Injection
import app.live.dv3
import app.live.fb
import app.live.on3
import app.live.rn3
import app.live.ym3

/**
 * rx链式调用 简化
 */

fun <T> ym3<T>.subscribeOnStore(): ym3<T> {
    return subscribeOn(Injection.storeScheduler)
}

fun <T> ym3<T>.subscribeOnIO(): ym3<T> {
    return subscribeOn(dv3.v())
}

fun <T> ym3<T>.observeOnMain(): ym3<T> {
    return observeOn(on3.o())
}

fun <T> ym3<T>.observeOnStore(): ym3<T> {
    return observeOn(Injection.storeScheduler)
}

/**
 * Registers a DisposableObserver wrapping this with the owner's lifecycle, then returns the same
 * instance for chaining.
 */
fun rn3.attachLifecycle(owner: fb): rn3 {
    owner.lifecycle.o(DisposableObserver(this))
    return this
}
