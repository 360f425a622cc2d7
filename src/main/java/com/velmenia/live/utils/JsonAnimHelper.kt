/*
 * Supplies the URLs of the two lucky-draw Lottie animations and warms them up ahead of use.
 * asyncPreload adds a 1×1 LottieAnimationView to the activity's decor view and queues start on it.
 * start loads and plays the URLs one after another, and finishing or failing moves on to the next
 * URL. The view is removed through runOnDestroy when the activity is destroyed.
 */
package com.velmenia.live.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.live.log
import com.airbnb.lottie.LottieAnimationView
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.runOnDestroy

object JsonAnimHelper {

    /**
     * Read once when the object is first used; URLs are built by plain concatenation, so any
     * separator must already end the domain.
     */
    private val pictureDomain = Injection.pictureDomain
    /**
     * @param index 中奖结果 0:没中奖, 1:中奖
     */
    fun getAnimationUrl(index: Int): String {
        // Only 0 gives the loss file; 1, and any other value including negatives, gives the win
        // file.
        return if (index == 0) {
            "${pictureDomain}live_lucky_loss.json"
        } else {
            "${pictureDomain}live_lucky_get.json"
        }
    }

    fun asyncPreload(context: FragmentActivity) {
        this.log { "JsonAnimHelper asyncPreload" }
        val lottieAnimView = LottieAnimationView(context)
        // A 1×1 size keeps the view out of sight, and a repeat count of 0 plays each animation
        // once, so onAnimationEnd fires and the next task begins.
        lottieAnimView.layoutParams = FrameLayout.LayoutParams(1, 1)
        lottieAnimView.repeatCount = 0
        // Placeholder failure listener; start swaps in a per-task one.
        lottieAnimView.setFailureListener(Injection.silentlyLottieFailureListener)
        (context.window.decorView as? ViewGroup)?.let { decorView ->
            decorView.addView(lottieAnimView)
            context.runOnDestroy {
                lottieAnimView.clearAnimation()
                decorView.removeView(lottieAnimView)
            }
            // Posting delays the first load until the view's queued work runs on the UI thread
            // after it has been added.
            lottieAnimView.post {
                start(lottieAnimView, createTaskIterator())
            }
        }
    }

    /**
     * A fresh iterator per preload, in loss-then-win order, matching the URLs from
     * getAnimationUrl.
     */
    private fun createTaskIterator(): ListIterator<String> {
        return listOf(
            "${pictureDomain}live_lucky_loss.json",
            "${pictureDomain}live_lucky_get.json"
        ).listIterator()
    }

    private fun start(lottieAnimView: LottieAnimationView, iterator: ListIterator<String>) {
        this.log { "JsonAnimHelper start ${iterator.hasNext()}" }
        // Cancels the current animation and recurses with the same iterator. For example, loss
        // ends, win plays, win ends, and then hasNext is false, so the chain stops.
        fun doNextTask() {
            this@JsonAnimHelper.log { "JsonAnimHelper to do next task" }
            lottieAnimView.cancelAnimation()
            start(lottieAnimView, iterator)
        }
        if (iterator.hasNext()) {
            val task = iterator.next()
            lottieAnimView.setFailureListener {
                this@JsonAnimHelper.log { "JsonAnimHelper task download failure $task $it" }
                doNextTask()
            }
            // Clears the previous task's listener; otherwise its onAnimationEnd would also call
            // doNextTask and skip a URL.
            lottieAnimView.removeAllAnimatorListeners()
            lottieAnimView.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    this.log { "JsonAnimHelper onAnimationStart $task" }
                }

                override fun onAnimationEnd(animation: Animator?) {
                    this.log { "JsonAnimHelper onAnimationEnd $task" }
                    doNextTask()
                }
            })
            JsonAnimHelper.log { "JsonAnimHelper setAnimationFromUrl $task" }
            lottieAnimView.setAnimationFromUrl(task)
            lottieAnimView.playAnimation()
        } else {
            JsonAnimHelper.log { "JsonAnimHelper task invoke ended" }
        }

    }

}
