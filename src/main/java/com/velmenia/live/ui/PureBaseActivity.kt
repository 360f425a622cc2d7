/*
 * Gives subclasses a base activity that blanks out the BaseActivity hooks (no init on create, no
 * event bus, layout id 0), so each subclass sets its own content. It also runs a one-shot timeout.
 * onCreate registers the activity with ActivityTracker and starts a timer that calls onTimeout on
 * the main thread after getDelayMillis. onDestroy detaches the activity and cancels that timer.
 */
package com.velmenia.live.ui

import android.os.Bundle
import app.live.ActivityTracker
import io.reactivex.disposables.Disposable
import app.live.DebugLogger
import io.reactivex.Observable
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.core.utils.extensions.closeKeyBoard
import dotc.common.BaseActivity
import java.util.concurrent.TimeUnit

abstract class PureBaseActivity : BaseActivity() {

    /**
     * Read once in onCreate, so the value returned at that moment fixes the timeout; the default
     * is 10000 ms.
     */
    open fun getDelayMillis(): Long {
        return 10000L
    }

    final override fun shouldInitOnCreate(): Boolean {
        return false
    }

    final override fun loadData() {
    }

    final override fun initView() {
    }

    final override fun usesEventBus(): Boolean {
        return false
    }

    final override fun getLayoutId(): Int {
        return 0
    }

    // ====================================
    // 超时管理
    // ====================================

    private var timerDisposable: Disposable? = null

    /**
     * Runs once on the main thread when the timer from onCreate fires, unless onDestroy disposed
     * it first; by default it does nothing.
     */
    open fun onTimeout() {
    }

    // ====================================
    // Log, Debug前缀
    // ====================================

    private val logger by lazy {
        DebugLogger(javaClass.simpleName)
    }

    // ====================================
    // Lifecycle
    // ====================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTracker.getInstance().attach(this)
        logger.info("onCreate")

        val time = getDelayMillis()
        // Observable.timer emits a single item after `time` ms; the Disposable is kept so
        // onDestroy can cancel it.
        timerDisposable = Observable.timer(time, TimeUnit.MILLISECONDS).subscribeOnIO().observeOnMain()
                .doOnNext { onTimeout() }
                .subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityTracker.getInstance().detach(this)
        logger.info("onDestroy")
        // Disposing here stops a pending timer from calling onTimeout on a destroyed activity.
        timerDisposable?.dispose()
    }

    override fun onPause() {
        super.onPause()
        logger.info("onPause")
    }

    override fun onResume() {
        super.onResume()
        logger.info("onResume")
    }

    override fun finish() {
        super.finish()
        closeKeyBoard()
    }
}
