/*
 * Bottom menu dialog with two fixed slots, plus a close button. Builder holds the listener.
 * create() sets up the window and then calls initViews, which fills the slots based on the PK
 * flag. With PK enabled, slot one is PK and slot two is share. Otherwise slot one is share and
 * slot two is hidden. Each action dismisses the dialog before it notifies the listener.
 */
package com.velmenia.live.business.live.video.panel.dialogs

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.live.AppConfig
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.getResString

class LiveMoreMenuDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * cancelable and withShadow are fixed vals, so every dialog is cancelable and uses the
     * no-shadow theme.
     */
    class Options {
        val cancelable = true
        val withShadow = false
        var listener: MenuActionListener? = null
        lateinit var context: Context
    }

    class Builder(context: Context) {
        private val config: Options = Options()

        init {
            config.context = context
        }

        /**
         * Replaces any earlier listener. Without one, taps only dismiss the dialog.
         */
        fun attachListener(callback: MenuActionListener): Builder {
            config.listener = callback
            return this
        }

        /**
         * Each call inflates a new view, so click listeners from an earlier dialog never carry
         * over.
         */
        fun show() = create().show()


        private fun create(): LiveMoreMenuDialog {
            val themeId = when {
                config.withShadow -> R.style.Theme_Light_NoTitle_Dialog
                else -> R.style.Theme_Light_NoTitle_NoShadow_Dialog
            }
            val dialog = LiveMoreMenuDialog(config.context, themeId)
            // Makes the window full width and content height at the bottom, with a rising
            // animation and no decor padding.
            dialog.window?.also {
                it.setWindowAnimations(R.style.Animation_Bottom_Rising)
                it.decorView.setPadding(0, 0, 0, 0)
                val lp = it.attributes
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                it.attributes = lp
                it.setGravity(Gravity.BOTTOM)
            }

            val view = LayoutInflater.from(config.context).inflate(R.layout.dialog_live_more_menu, null)
            initViews(view, dialog)

            dialog.setContentView(view)

            dialog.setCanceledOnTouchOutside(config.cancelable)
            dialog.setCancelable(config.cancelable)
            return dialog
        }

        private fun initViews(view: View, dialog: LiveMoreMenuDialog) {
            // Close only dismisses and never calls the listener.
            view.findViewById<View>(R.id.close).setOnClickListener { dialog.dismiss() }

            val image1 = view.findViewById<ImageView>(R.id.icon1)
            val image2 = view.findViewById<ImageView>(R.id.icon2)
            val text1 = view.findViewById<TextView>(R.id.text1)
            val text2 = view.findViewById<TextView>(R.id.text2)
            // The flag is read once, when the dialog is created, so an open dialog keeps its
            // layout if the flag changes later.
            AppConfig.getInstance().run {
                if (isPkEnabled()) {
                    image1.visibility = View.VISIBLE
                    text1.visibility = View.VISIBLE
                    image2.visibility = View.VISIBLE
                    text2.visibility = View.VISIBLE
                    image1.setImageResource(R.mipmap.live_more_pk)
                    text1.text = getResString(R.string.pk)
                    image1.setThrottleClickListener {
                        dialog.dismiss()
                        config.listener?.onPk()
                    }
                    image2.setImageResource(R.mipmap.live_more_share)
                    text2.text = getResString(R.string.share_to)
                    image2.setThrottleClickListener {
                        dialog.dismiss()
                        config.listener?.onShare()
                    }
                } else {
                    //隐藏image2与其文案
                    image1.visibility = View.VISIBLE
                    text1.visibility = View.VISIBLE
                    // INVISIBLE still takes up its space in the layout, unlike GONE.
                    image2.visibility = View.INVISIBLE
                    text2.visibility = View.INVISIBLE

                    // Share moves into slot one. image2 gets no click listener in this branch.
                    image1.setImageResource(R.mipmap.live_more_share)
                    text1.text = getResString(R.string.share_to)
                    image1.setThrottleClickListener {
                        dialog.dismiss()
                        config.listener?.onShare()
                    }
                }
            }

        }

    }

    /**
     * onPk is only reached when PK is enabled. onShare can come from either slot.
     */
    interface MenuActionListener {
        fun onPk()
        fun onShare()
    }

}
