/*
 * Shows a drop-down popup of fixed gift counts and hands the picked count back to a caller.
 * Builder.build inflates the layout, wraps it in a focusable PopupWindow and wires five option
 * views, so that each click first passes its count to the stored callback and then dismisses that
 * same popup. showAt and dismissPopup act only on the window that build attached, so on a directly
 * constructed GiftCountPopup both do nothing.
 */
package app.live

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px

class GiftCountPopup {
    /**
     * Null until Builder.build sets it, and every use goes through a safe call.
     */
    private var popupWindow: PopupWindow? = null
    class Builder(private val context : Context) {
        private var onCountSelected: ((value: Int) -> Unit)? = null

        /**
         * The field is read when an option is clicked, not when build runs, so a later call still
         * takes effect; with null, options only dismiss.
         */
        fun setOnCountSelected(action: ((value: Int) -> Unit)?) : Builder {
            onCountSelected = action
            return this
        }

        fun build() : GiftCountPopup {
            val popupContent = LayoutInflater.from(context).inflate(R.layout.pop_live_gift_count, null)
            val window = PopupWindow(
                popupContent,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )

            // Touch and background settings
            window.isTouchable = true
            window.isOutsideTouchable = true
            // Sets a non-null background drawable that has no bitmap, so the window has a
            // background but draws nothing visible.
            window.setBackgroundDrawable(BitmapDrawable(context.resources, null as Bitmap?))

            val countPop = GiftCountPopup().apply {
                this.popupWindow = window
            }

            // Count option click listeners
            popupContent.findViewById<View>(R.id.value1).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    onCountSelected?.invoke(1)
                    countPop.dismissPopup()
                }
            })
            popupContent.findViewById<View>(R.id.value10).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    onCountSelected?.invoke(10)
                    countPop.dismissPopup()
                }
            })
            popupContent.findViewById<View>(R.id.value99).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    onCountSelected?.invoke(99)
                    countPop.dismissPopup()
                }
            })
            popupContent.findViewById<View>(R.id.value188).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    onCountSelected?.invoke(188)
                    countPop.dismissPopup()
                }
            })
            popupContent.findViewById<View>(R.id.value999).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    onCountSelected?.invoke(999)
                    countPop.dismissPopup()
                }
            })
            return countPop
        }
    }

    fun showAt(anchor: View) {
        // The popup's top edge lands 180 dp, converted to pixels by dp2px, above the anchor's
        // bottom-left corner.
        popupWindow?.showAsDropDown(anchor, 0, dp2px(-180))
    }

    fun dismissPopup() {
        // Checks that the window is showing first, so calling this twice dismisses only once.
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
    }
}
