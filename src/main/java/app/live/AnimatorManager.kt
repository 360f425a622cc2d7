/*
 * Creates float ValueAnimators and keeps each one in a shared list, so cancelAll can cancel them
 * together and empty the list.
 */
package app.live

import android.animation.Animator
import android.animation.ValueAnimator

object AnimatorManager {
    val animators = arrayListOf<Animator>()

    /**
     * 构建属性动画
     */
    fun createAnimator(start: Float, end: Float): ValueAnimator {
        val animator = ValueAnimator.ofFloat(start, end)
        animators.add(animator)
        return animator
    }

    fun cancelAll() {
        animators.forEach { it.cancel() }
        animators.clear()
    }
}
