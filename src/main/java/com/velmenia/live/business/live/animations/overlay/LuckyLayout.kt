/*
 * Shows a badge for the first IMLuckyInfo entry after sorting by SORT_START_TIMESTAMP, with an
 * entry count, a live countdown, and a click and an expiry that both report through one callback.
 * display picks the entry and starts two RxJava streams: a once-a-second countdown refresh and a
 * one-shot expiry timer. Each display call replaces both disposables, and reset disposes them,
 * hides the view and drops the click listener.
 */
package com.velmenia.live.business.live.animations.overlay

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.DateUtils as DateUtils2
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.live.im.IMLuckyInfo
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.layout_live_lucky.view.*
import java.util.Collections
import java.util.concurrent.TimeUnit

class LuckyLayout @JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null
) : ConstraintLayout(context, attr) {

    private var countdownDisposable: Disposable? = null
    private var expireDisposable: Disposable? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_lucky, this)
        // Hidden until display finds an entry; reset later uses GONE instead.
        visibility = View.INVISIBLE
    }

    fun reset() {
        countdownDisposable?.dispose()
        expireDisposable?.dispose()
        visibility = View.GONE
        setOnClickListener(null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset()
    }

    /**
     * Draws once right away, then every second. Each tick rereads info.countdown, and
     * updateCountdown stops the stream once that value is 0 or less.
     */
    fun startCountdown(info: IMLuckyInfo) {
        updateCountdown(info)

        countdownDisposable?.dispose()
        countdownDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    updateCountdown(info)
                }
                .subscribe()
    }

    fun display(data: List<IMLuckyInfo>, callback: (IMLuckyInfo, Boolean /* Expired */) -> Unit) {
        // Sorts the caller's list in place, so the caller sees the new order too.
        Collections.sort(data, IMLuckyInfo.SORT_START_TIMESTAMP)

        val size = data.size
        // With 3 entries the count shows "3"; with one entry it is hidden.
        count.visibility = if (size > 1) View.VISIBLE else View.GONE
        count.text = "$size"

        val luck = data.firstOrNull()
        // An empty list hides the badge and stops both timers.
        if (luck == null) {
            reset()
        } else {
            visibility = View.VISIBLE
            setThrottleClickListener { callback(luck, false) }

            startCountdown(luck)
            scheduleExpiry(luck, callback)
        }
    }

    private fun updateCountdown(info: IMLuckyInfo) {
        // A positive countdown shows the formatted time. Zero or below swaps to the get view and
        // ends the per-second refresh.
        if (info.countdown > 0) {
            countdown.text = DateUtils2.formatCountdown(info.countdown)
            countdown.visibility = View.VISIBLE
            get.visibility = View.GONE
        } else {
            countdown.text = ""
            countdown.visibility = View.GONE
            get.visibility = View.VISIBLE
            countdownDisposable?.dispose()
        }
    }

    private fun scheduleExpiry(
            luck: IMLuckyInfo,
            callback: (IMLuckyInfo, Boolean /* Expired */) -> Unit
    ) {
        expireDisposable?.dispose()
        // Fires once, 10 ms after expireTime read as milliseconds. For example, an expireTime of
        // 5000 fires at 5010 ms and passes true to the callback.
        expireDisposable = Observable.timer(luck.expireTime + 10, TimeUnit.MILLISECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    callback(luck, true)
                }
                .subscribe()
    }
}
