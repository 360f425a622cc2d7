package app.live

import android.view.View
import androidx.core.view.ViewCompat

/**
 * Fits a page's root view below the status bar.
 */
object ViewHelper {

    /**
     * Keeps the view's own padding and adds the top window inset (the status bar height) to its
     * top padding whenever insets are applied to it, then asks for the insets.
     */
    @JvmStatic
    fun setUpView(view: View) {
        val left = view.paddingLeft
        val top = view.paddingTop
        val right = view.paddingRight
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            v.setPadding(left, top + insets.systemWindowInsetTop, right, bottom)
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }
}
