/*
 * Fades a tip popup in and out. show makes it visible, fades it to full opacity over 300 ms and
 * starts a ten-second timer that calls hide; hide cancels that timer and fades to transparent
 * before setting GONE. The shared disposable holds the pending auto-hide, so a repeated show
 * restarts the countdown and a manual hide or detach cancels it.
 */
package com.velmenia.live.business.live.video.invite

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.velmenia.live.R

import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import app.live.observeOnMain
import app.live.subscribeOnIO

import java.util.concurrent.TimeUnit

class InviteTipPopView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null
) : ConstraintLayout(context, attr) {

    var disposable: Disposable? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.pop_live_invite, this)

        // Starts transparent and invisible so the first show is a fade-in; only the layout editor
        // preview shows it at once.
        alpha = 0f
        visibility = View.INVISIBLE
        if (isInEditMode) {
            visibility = View.VISIBLE
        }
    }

    fun hide() {
        disposable?.dispose()

        animate().alpha(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                visibility = View.GONE
            }
        }).start()
    }

    /**
     * Detaching runs hide so the pending timer cannot fire on a view that is off screen.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hide()
    }

    fun show() {
        visibility = View.VISIBLE

        // The view reuses one property animator, so a hide's GONE listener would otherwise stay
        // attached and run when this fade-in ends; clearing it keeps the popup visible.
        animate().alpha(1f).setDuration(300).setListener(null).start()

        // hide automatically after 10 seconds
        disposable?.dispose()
        disposable = Observable.timer(10, TimeUnit.SECONDS)
            .subscribeOnIO().observeOnMain()
            .doOnNext {
                hide()
            }.subscribe()
    }
}
