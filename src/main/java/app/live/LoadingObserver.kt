/*
 * Subscriber that shows a non-cancelable loading dialog only if the request runs past 500 ms, and
 * closes it on error or completion. The dialog is built on the main thread from the given context.
 */
package app.live

import android.content.Context
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.Disposable

open class LoadingObserver<T>(val context: Context, lifecycleOwner: LifecycleOwner) : SimpleSubscriber<T>() {

    var dialog: SimpleLoadingDialog? = null
    private var disposable: Disposable? = null

    init {
        attachLifecycle(lifecycleOwner)
    }

    override fun onStart() {
        disposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    dialog = SimpleLoadingDialog.Builder(context).setCancelable(false).create()
                    dialog?.show()
                }.subscribe()
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        dismissDialog()
    }


    override fun onComplete() {
        dismissDialog()
    }

    fun dismissDialog() {
        // Disposing the timer first stops a dialog from appearing after a request that finished
        // within 500 ms.
        disposable?.dispose()
        dialog?.dismiss()
        dialog = null
    }
}
