/*
 * Builds and shows a dialog pinned to the bottom of the screen that lists play entries in a
 * four-column grid. Builder stores the play info and callback in an Options object. create() makes
 * the dialog, makes its window full width and content height, inflates the layout and wires the
 * grid through initViews. Tapping an item dismisses the dialog and then passes the action and item
 * to the callback. Any dismissal clears the adapter's listener.
 */
package com.velmenia.live.business.live.video.panel.dialogs

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.velmenia.live.R
import com.velmenia.live.data.been.live.play.LivePlayInfo
import kotlinx.android.synthetic.main.dialog_live_audience_more_menu.view.*

class LiveAudienceMoreMenuDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    // cancelable and withShadow are fixed vals the builder never changes, so every dialog is
    // cancelable and uses the no-shadow theme.
    class Options {
        val cancelable = true
        val withShadow = false
        var playInfo: LivePlayInfo? = null
        var callback: ((String, Any?) -> Unit)? = null
        /**
         * Set in Builder's init block, so it is assigned before create() reads it.
         */
        lateinit var context: Context
    }

    class Builder(context: Context) {

        private val config: Options = Options()

        init {
            config.context = context
        }

        fun setPlayInfo(playInfo: LivePlayInfo?): Builder {
            config.playInfo = playInfo
            return this
        }

        fun setCallback(callback: (String, Any?) -> Unit): Builder {
            config.callback = callback
            return this
        }

        /**
         * Each call builds and shows a new dialog from the current options.
         */
        fun show() = create().show()


        private fun create(): LiveAudienceMoreMenuDialog {
            val themeId = when {
                config.withShadow -> R.style.Theme_Light_NoTitle_Dialog
                else -> R.style.Theme_Light_NoTitle_NoShadow_Dialog
            }
            val dialog = LiveAudienceMoreMenuDialog(config.context, themeId)
            // Skipped when the dialog has no window, leaving the theme's defaults.
            dialog.window?.also {
                it.setWindowAnimations(R.style.Animation_Bottom_Rising)
                it.decorView.setPadding(0, 0, 0, 0)
                val lp = it.attributes
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                // Writing the attributes back is what applies the width and height changes to the
                // window.
                it.attributes = lp
                it.setGravity(Gravity.BOTTOM)
            }

            // Inflated without a parent, so the window settings above control the size.
            val view = LayoutInflater.from(config.context).inflate(R.layout.dialog_live_audience_more_menu, null)
            initViews(view, dialog)

            dialog.setContentView(view)

            dialog.setCanceledOnTouchOutside(config.cancelable)
            dialog.setCancelable(config.cancelable)
            return dialog
        }

        private fun initViews(view: View, dialog: LiveAudienceMoreMenuDialog) {
            view.recyclerView.apply {
                setHasFixedSize(true)
                // Four columns per row, so six entries fill one row of four and a second row of
                // two.
                layoutManager = androidx.recyclerview.widget.GridLayoutManager(view.context, 4, androidx.recyclerview.widget.RecyclerView.VERTICAL, false)
                itemAnimator = null
            }
            // A missing play info or collection gives an empty grid rather than a crash.
            val adapter = LiveMenuAdapter(config.playInfo?.playCollection ?: emptyList())
            view.recyclerView.adapter = adapter
            adapter.listener = { action, target ->
                dialog.dismiss()
                config.callback?.invoke(action, target)
            }
            // drop the callback so the adapter does not keep the dialog's builder alive
            dialog.setOnDismissListener {
                adapter.listener = null
            }
        }

    }


}
