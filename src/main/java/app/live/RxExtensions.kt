/*
 * Shorthand RxJava extensions. Two of them choose the scheduler an Observable subscribes on, two
 * choose the one it is observed on, and attachLifecycle wraps a Disposable in a DisposableObserver
 * and adds it to an owner's lifecycle.
 */
package app.live

import com.velmenia.live.core.rx.DisposableObserver
import com.velmenia.live.core.utils.Injection
import io.reactivex.schedulers.Schedulers
import androidx.lifecycle.LifecycleOwner
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable

/**
 * rx链式调用 简化
 */

fun <T> Observable<T>.subscribeOnStore(): Observable<T> {
    return subscribeOn(Injection.storeScheduler)
}

fun <T> Observable<T>.subscribeOnIO(): Observable<T> {
    return subscribeOn(Schedulers.io())
}

fun <T> Observable<T>.observeOnMain(): Observable<T> {
    return observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<T>.observeOnStore(): Observable<T> {
    return observeOn(Injection.storeScheduler)
}

fun <D : Disposable> D.attachLifecycle(owner: LifecycleOwner): D {
    owner.lifecycle.addObserver(DisposableObserver(this))
    // Returns the same disposable, so the call can end a subscribe chain.
    return this
}
