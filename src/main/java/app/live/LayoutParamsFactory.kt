/*
 * Builds layout params for five Android container types from a width and height. Each method
 * passes both values straight to that type's two-argument constructor, so callers may give pixel
 * sizes or the MATCH_PARENT and WRAP_CONTENT constants.
 */
package app.live

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout

object LayoutParamsFactory {
    fun linearParams(
        width: Int,
        height: Int
    ): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(width, height)

    fun viewGroupParams(
        width: Int,
        height: Int
    ): ViewGroup.LayoutParams =
        ViewGroup.LayoutParams(width, height)

    fun frameParams(
        width: Int,
        height: Int
    ): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(width, height)

    /**
     * Params from this constructor have no constraints, so callers must add them before the view
     * can be placed.
     */
    fun constraintParams(
        width: Int,
        height: Int
    ): ConstraintLayout.LayoutParams =
        ConstraintLayout.LayoutParams(width, height)

    /**
     * The margins start at zero and must be set afterwards.
     */
    fun marginParams(
        width: Int,
        height: Int
    ): ViewGroup.MarginLayoutParams =
        ViewGroup.MarginLayoutParams(width, height)
}
