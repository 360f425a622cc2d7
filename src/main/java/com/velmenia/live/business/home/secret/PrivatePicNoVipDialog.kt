/*
 * Shows a full-screen, bottom-rising dialog that offers a private picture either by joining VIP or
 * by paying diamonds. Callers fill a Builder through setup, which stores everything in a shared
 * Params holder, then call build or show2. build inflates the layout, and initViews reads Params
 * to set texts, the join row's visibility and the click handlers. Every button dismisses the
 * dialog first; the join button also reports analytics, posts a VipEntryEvent and opens
 * VipActivity, while the diamond button hands picSource back through SelectCallback.
 */
package com.velmenia.live.business.home.secret

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.live.VipEntryEvent
import com.velmenia.live.R
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.postStickyEvent
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.activity.VipActivity

/**
 * 未开通VIP弹窗
 */
class PrivatePicNoVipDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {


    /**
     * Receives picSource when the diamond button is tapped; the value can be null because
     * Params.picSource is nullable.
     */
    fun interface SelectCallback {
        fun onSelect(value: Int?)
    }

    class Builder(context: Context) {
        private val params = Params().also {
            it.context = context
        }

        /**
         * Copies every argument into Params and returns the same Builder for chaining; without it,
         * texts stay null and the diamond button only dismisses.
         */
        fun setup(
            callback: SelectCallback,
            picSource: Int,
            vipStatus: Int,
            diamondStatus: Int,
            title: String,
            diamondText: String?,
            joinText: String?
        ): Builder {
            params.callback = callback
            params.vipStatus = vipStatus
            params.diamondStatus = diamondStatus
            params.title = title
            params.diamondText = diamondText
            params.joinText = joinText
            params. picSource = picSource
            return this
        }

        fun build(): PrivatePicNoVipDialog {
            val dialog = PrivatePicNoVipDialog(
                params.context,
                if (params.lightTheme) R.style.Theme_Light_NoTitle_Dialog else R.style.Theme_Light_NoTitle_NoShadow_Dialog
            )
            // The window fills the screen in both directions with zero decor padding, so the
            // inflated layout alone decides where the visible panel sits.
            dialog.window?.let {
                it.setWindowAnimations(R.style.Animation_Bottom_Rising)
                it.decorView.setPadding(0, 0, 0, 0)
                val attributes = it.attributes
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT
                it.attributes = attributes
                it.setGravity(Gravity.CENTER)
            }

            // Views are wired before setContentView, and each click handler captures this dialog
            // instance so it can dismiss it.
            val root = LayoutInflater.from(params.context).inflate(R.layout.dialog_private_pic_novip, null)
            initViews(root, dialog)
            dialog.setContentView(root)
            dialog.setCanceledOnTouchOutside(params.cancelable)
            dialog.setCancelable(params.cancelable)
            return dialog
        }

        fun show2(){
            build().show()
        }

        fun initViews(root: View, dialog: PrivatePicNoVipDialog) {
            val tv_title = root.findViewById<TextView>( io.rong.imkit.R.id.tv_title)
            val tv_join_vip = root.findViewById<TextView>(R.id.tv_join_vip)
            val tv_diamond_buy = root.findViewById<TextView>(R.id.tv_diamond_buy)
            val tv_cancel = root.findViewById<TextView>(com.velmenia.live.R.id.tv_cancel)
            val line_join = root.findViewById<View>(R.id.line_join)

            //是会员 并且非钻石解锁 隐藏加入会员页
            if (params.vipStatus == 1 && params.diamondStatus == 0) {
                // Reached only when vipStatus is exactly 1 and diamondStatus exactly 0; vipStatus
                // 1 with diamondStatus 1, or a null vipStatus, goes to the else branch and shows
                // the join row and its divider.
                tv_join_vip.visibility = View.GONE
                line_join.visibility = View.GONE
            } else {
                tv_join_vip.visibility = View.VISIBLE
                line_join.visibility = View.VISIBLE
            }
            tv_title.text = params.title
            tv_diamond_buy.text = params.diamondText
            tv_join_vip.text = params.joinText

            //加入会员点击事件
            tv_join_vip.setThrottleClickListener {

                // picSource 0 reports the album event; any other value, null included, reports the
                // social account event.
                if (params.picSource == 0) {
                    analyticsReport("VipCli_Album") // 相册
                } else {
                    analyticsReport("VipCli_SocAcc") // 社交账号
                }

                // A null picSource is posted as -1, and the event goes out before VipActivity
                // starts.
                postStickyEvent(VipEntryEvent(params.picSource ?: -1))
                dialog.dismiss()
                VipActivity.start(params.context)

            }
            //钻石购买点击事件
            tv_diamond_buy.setThrottleClickListener {
                dialog.dismiss()
                // The dialog is dismissed before the callback runs.
                params.callback?.onSelect(params.picSource)

            }
            //取消点击
            tv_cancel.setThrottleClickListener {
                dialog.dismiss()

            }

        }
    }




    /**
     * Mutable holder shared by Builder and its click handlers; the handlers read it at tap time,
     * so later setup calls change what an already built dialog reports.
     */
    class Params {
        var cancelable = true
        lateinit var context: Context
        var title : String? = null
        var diamondText : String? = null
        var joinText : String? = null
        var callback: SelectCallback? = null
        var lightTheme = true
        var vipStatus: Int? = 0
        var diamondStatus: Int? = 0
        var picSource: Int? = 0

    }
}
