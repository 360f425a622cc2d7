/*
 * Shows a one-off text popup under an anchor view. PopupBuilder inflates the layout, wraps it in a
 * focusable, wrap-content PopupWindow and stores it in a new IntroPopup. showBelow then displays
 * it.
 */
package app.live

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px

class IntroPopup {

    private var popupWindow: PopupWindow? = null

    class PopupBuilder(private val context: Context) {
        private var text: String? = null

        fun setText(value: String): PopupBuilder {
            this.text = value
            return this
        }

        fun build(): IntroPopup {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.pop_live_multi_audio_room_intro, null)
            val popupWindow = PopupWindow(
                view,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true
            )
            // Outside touchability plus a non-null background drawable let a tap outside close the
            // popup.
            popupWindow.isTouchable = true
            popupWindow.isOutsideTouchable = true
            popupWindow.setBackgroundDrawable(
                BitmapDrawable(
                    context.resources,
                    null as Bitmap?
                )
            )
            val popup = IntroPopup()
            popup.popupWindow = popupWindow
            // If setText was never called, text is null and the view shows no text.
            view.findViewById<TextView>(R.id.content).text = text
            return popup
        }

        fun show(anchor: View) {
            build().showBelow(anchor)
        }
    }

    fun showBelow(anchor: View) {
        // Does nothing if no window was built; both offsets are zero, so the popup sits flush
        // under the anchor.
        popupWindow?.showAsDropDown(anchor, 0, dp2px(0))
    }

}
