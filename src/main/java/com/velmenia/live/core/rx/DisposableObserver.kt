/*
 * Ties an Rx subscription to a lifecycle: on ON_STOP it disposes the subscription and, for a
 * LoadingObserver, also dismisses its dialog.
 */
package com.velmenia.live.core.rx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.live.LoadingObserver
import io.reactivex.disposables.Disposable

class DisposableObserver(val disposable: Disposable) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun dispose() {
        disposable.dispose()
        if (disposable is LoadingObserver<*>) {
            disposable.dismissDialog()
        }
    }
}
