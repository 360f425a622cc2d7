/*
 * Creates three-point float animators and keeps each one, so cancelAll can cancel every animator
 * made since the last cancelAll and then forget them.
 */
package app.live

import android.animation.Animator
import android.animation.ValueAnimator

object AnimatorManager2 {
    private val animators: MutableList<Animator> = ArrayList()
    fun createAnimator(start: Float, middle: Float, end: Float): ValueAnimator {
        val animator = ValueAnimator.ofFloat(start, middle, end)
        animators.add(animator)
        return animator
    }

    fun cancelAll() {
        for (animator in animators) {
            animator.cancel()
        }
        // Nothing else removes entries, so finished animators stay held until cancelAll runs.
        animators.clear()
    }
}
