/*
 * Shows a full-screen, centred dialog that asks an audience member to join a task, with the
 * caller's avatar and a text and button chosen by task type. The Builder fills a ReceiveParams
 * holder, and create() sets up the window, inflates the layout and binds the views from those
 * params. Tapping the action button passes the task type back through OnReceiveListener and closes
 * the dialog. While shown, the dialog is registered on the default EventBus, so a LiveEndEvent
 * closes it; dismiss unregisters it again.
 */
package com.velmenia.live.business.live.tasktreasure

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.live.ImageUtils
import app.live.LiveEndEvent
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveAudienceReceiveTaskDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Every close path ends here, including the close icon, the action button and the LiveEndEvent
     * handler, so the EventBus registration made in show is removed whichever way the dialog goes
     * away.
     */
    override fun dismiss() {
        super.dismiss()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The handler is delivered on the main thread, so dismiss can touch the window even when the
     * event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveEndEvent) {
        this.dismiss()
    }

    override fun show() {
        super.show()
        // Registration happens only after super.show, so the dialog starts receiving LiveEndEvent
        // only once it is on screen.
        EventBus.getDefault().register(this)
    }

    interface OnReceiveListener {
        fun onReceive(type: Int?)
    }

    class Builder(context: Context) {

        /**
         * Holds every setting until create reads it; changes made after create do not reach a
         * dialog already built.
         */
        private val params = ReceiveParams()

        init {
            params.context = context
        }

        //设置任务信息：回调、任务类型（关注、加入粉丝团、送礼等）及头像地址
        fun setTaskInfo(callback: OnReceiveListener, type: Int, avatarUrl: String?): Builder {
            params.listener = callback
            params.type = type
            params.avatarUrl = avatarUrl
            return this
        }

        fun create(): LiveAudienceReceiveTaskDialog {
            // withShadow is true by default and the Builder has no setter for it, so the shadowed
            // theme is the one chosen unless the params are changed directly.
            val theme: Int = if (params.withShadow) R.style.Theme_Light_NoTitle_Dialog else R.style.Theme_Light_NoTitle_NoShadow_Dialog
            val dialog = LiveAudienceReceiveTaskDialog(params.context, theme)

            // The window can be null; in that case the animation, full-screen size and gravity are
            // all skipped and the dialog keeps its theme defaults.
            val win = dialog.window
            if (win != null) {
                win.setWindowAnimations(R.style.Animation_Bottom_Rising)
                // Padding is cleared so that the MATCH_PARENT width and height below really reach
                // the screen edges.
                win.decorView.setPadding(0, 0, 0, 0)
                val lp = win.attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                win.attributes = lp
                //居中显示
                win.setGravity(Gravity.CENTER)
            }
            val view = LayoutInflater.from(params.context).inflate(R.layout.dialog_liveaudience_receive_task, null)
            initialViews(view, dialog)
            dialog.setContentView(view)
            // cancelable defaults to true, so back presses and outside touches close the dialog
            // and go through dismiss like the buttons do.
            dialog.setCanceledOnTouchOutside(params.cancelable)
            dialog.setCancelable(params.cancelable)
            return dialog
        }

        fun show3() {
            create().show()
        }

        fun initialViews(layout: View, dialog: LiveAudienceReceiveTaskDialog) {
            val txtContent = layout.findViewById<TextView>(R.id.title)
            val imgHead = layout.findViewById<RoundedImageView>(R.id.zj_task_anchor_icon)
            val imgCancel = layout.findViewById<ImageView>(R.id.task_close)
            val txtSend = layout.findViewById<TextView>(R.id.task_join)
            // The avatar URL is built for a 68dp image, converted to pixels for the current
            // screen.
            imgHead.loadImage(ImageUtils.buildImageUrl(params.avatarUrl, dp2px(68)))

            // Types 3 and 4 differ only in the prompt text and share the send-gifts button label.
            // A null type or any value outside 1 to 4 leaves the layout's default texts.
            if (params.type == 1) {
                txtContent.text = getResString(R.string.live_broadcaster_task_follow)
                txtSend.text = getResString(R.string.follow)
            } else if (params.type == 2) {
                txtContent.text = getResString(R.string.live_broadcaster_task_join_fans)
                txtSend.text = getResString(R.string.join_fan_club)
            } else if (params.type == 3) {
                txtContent.text = getResString(R.string.live_broadcaster_task_show_gift_tab)
                txtSend.text = getResString(R.string.send_gifts)
            } else if (params.type == 4) {
                txtContent.text = getResString(R.string.live_broadcaster_task_show_fans_tab)
                txtSend.text = getResString(R.string.send_gifts)

            }

            imgCancel.setThrottleClickListener {
                dialog.dismiss()
            }

            //参与任务，即将任务类型回传
            txtSend.setThrottleClickListener { _ ->
                params.listener?.onReceive(params.type)
                // The listener runs before dismiss, so it sees the dialog still open. If no
                // listener was set, the dialog still closes.
                dialog.dismiss()
            }
        }
    }

    class ReceiveParams {
        var withShadow = true
        var cancelable = true
        lateinit var context: Context
        var listener: OnReceiveListener? = null
        var type: Int? = null//任务类型
        var avatarUrl: String? = null
    }
}
