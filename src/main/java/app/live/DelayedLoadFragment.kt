/*
 * Calls onDelayed once, a set time after the view is created; subclasses choose the wait through
 * getDelayMillis (1200 ms unless overridden) and the work through onDelayed. Layout, init and
 * event-bus hooks are sealed as final no-ops.
 */
package app.live

import android.os.Bundle
import android.view.View
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 延迟加载
 */
open class DelayedLoadFragment : BaseRxFragment() {
    private var disposable: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        disposable = Observable.timer(getDelayMillis(), TimeUnit.MILLISECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    onDelayed()
                }.subscribe()
    }
    
    open fun onDelayed(){
        
    }
    
    open fun getDelayMillis(): Long = 1200

    final override fun getLayoutId(): Int {
        return 0
    }

    final override fun initViews() {

    }

    final override fun initData() {
    }

    final override fun isViewReusable(): Boolean {
        return true
    }

    final override fun usesEventBus(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing the timer here keeps onDelayed from running after the view is gone when the
        // delay has not yet passed.
        disposable?.dispose()
    }
}
