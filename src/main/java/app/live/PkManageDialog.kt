/*
 * Builds a bottom-anchored, full-width dialog that shows the PK info's avatar and nickname, with
 * close and interrupt buttons. The private constructor leaves Builder as the only way in. Its
 * setters fill a Params object, and create() reads those Params to pick the theme, configure the
 * window, inflate and bind the layout, and apply cancelability. Settings must therefore be made
 * before create() or show(); later changes do not reach a dialog that is already built.
 */
package app.live

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.live.pk.LivePKInfo

/**
 *  Live Room - PK中管理弹框
 *  业务：
 *      1.封装管理弹框结构和View渲染
 */
class PkManageDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    interface Callback {
        // 中断PK
        fun onInteraction()
    }

    /**
     * context is lateinit but is set in Builder's initializer before any other use; pkInfo and
     * callback stay null unless set.
     */
    class Params {
        lateinit var context: Context
        var pkInfo: LivePKInfo? = null
        var callback: Callback? = null
        var cancelable: Boolean = true
        var titled: Boolean = false
    }

    class Builder(context: Context) {
        private val params = Params().apply {
            this.context = context
        }

        // 创建弹框
        fun create(): PkManageDialog {
            // titled selects the plain no-title theme; otherwise, as by default, the no-shadow
            // variant is used.
            val dialog = PkManageDialog(params.context, if (params.titled) R.style.Theme_Light_NoTitle_Dialog else R.style.Theme_Light_NoTitle_NoShadow_Dialog)
            // window can be null, in which case the animation, sizing and bottom gravity are all
            // skipped.
            dialog.window?.let {
                // 弹出动画
                it.setWindowAnimations(R.style.Animation_Bottom_Rising)
                // 去除默认边距
                it.decorView.setPadding(0, 0, 0, 0)
                val  attrs = it.attributes
                attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
                attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.attributes = attrs
                it.setGravity(Gravity.BOTTOM)
            }
            LayoutInflater.from(params.context).inflate(R.layout.dialog_live_pking_manage, null).let {
                bindViews(it, dialog)
                dialog.setContentView(it)
            }
            dialog.setCanceledOnTouchOutside(params.cancelable)
            dialog.setCancelable(params.cancelable)
            return dialog
        }

        // 渲染视图
        private fun  bindViews(contentView: View, dialog: PkManageDialog) {
            contentView.findViewById<View>(R.id.hide).setOnClickListener(DismissListener(dialog))
            val avatar = contentView.findViewById<ImageView>(R.id.avatar)
            val nickname = contentView.findViewById<TextView>(R.id.nickname)
            // Without pkInfo, the avatar and nickname keep their layout defaults. With it, the
            // avatar URL is built for a 40dp size and the image is shown circle-cropped.
            params.pkInfo?.let {
                avatar.loadImage(ImageUtils.buildImageUrl(it.profilePicture, dp2px(40)),
                        placeholder = R.drawable.shape_oval_e8e8e8,
                        error = R.drawable.shape_oval_e8e8e8,
                        transform = Injection.circleCrop)
                nickname.text = it.nickName
            }
            contentView.findViewById<View>(R.id.interrupt).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Dismisses before notifying, so the callback runs while the dialog is already
                    // closing; with a null callback the button just closes it.
                    dialog.dismiss()
                    params.callback?.onInteraction()
                }
            })
        }


        // 显示弹框
        fun show() {
            // Each call creates a new dialog, so calling show twice stacks two instances.
            create().show()
        }

        // 配置对话框信息
        fun setPkInfo(pkInfo: LivePKInfo): Builder {
            this.params.pkInfo = pkInfo
            return this
        }

        fun setCallback(callback: Callback): Builder {
            this.params.callback = callback
            return this
        }


        // 点击关闭弹框
        class DismissListener(private val dialog: PkManageDialog) : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        }
    }
}
