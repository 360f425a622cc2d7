/*
 * Shows the user's account bindings. These are the room number, which can be copied, the phone
 * number, and third-party nicknames from thirdPartInfo. All fields are refilled in onResume from
 * AppConfig's userBean, so coming back to this screen shows current data. When launched through
 * start(), the "type" extra is true. In that case, if the user has a phone, onResume also pops a
 * confirm dialog announcing the binding with the number highlighted.
 */
package com.velmenia.live.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import app.live.AppConfig
import app.live.ConfirmDialog as CommonDialog
import app.live.ImageUtils
import app.live.ToastUtil
import com.velmenia.live.R
import com.velmenia.live.data.been.UserBean
import dotc.common.BaseActivity2

class BindActivity : BaseActivity2() {

    private var user: UserBean? = null
    /**
     * Taken from the "type" extra; only start() sets it to true, and nothing here resets it, so
     * the dialog appears on each onResume while a phone is present.
     */
    private var isBindType: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_bind
    }

    override fun initView() {
        isBindType = intent.getBooleanExtra("type", false)
    }

    companion object {
        fun start(context: Context) {
            val i = Intent(context, BindActivity::class.java)
            i.putExtra("type", true)
            context.startActivity(i)
        }
    }

    override fun loadData() {
        // This screen is finished after launching phone verification, so it does not remain below
        // that screen.
        findViewById<TextView>(R.id.bind_phone_click_tv).setOnClickListener {
            CheckPhoneActivity.start(this)
            finish()
        }

        findViewById<TextView>(R.id.bind_id_tv).setOnClickListener {
            if (!TextUtils.isEmpty("" + user!!.roomNo)) {
                val cm = it.context.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The room number is copied as plain text with a null label, followed by the
                // bind_copy toast.
                cm.setPrimaryClip(ClipData.newPlainText(null, "" + user!!.roomNo)) //将文本复制到剪贴板
                ToastUtil.show(R.string.bind_copy)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        user = AppConfig.getInstance().userBean
        if (isBindType) {
            user?.phone?.let {
                val dialog = CommonDialog(this)
                dialog.showDialog(resources.getString(R.string.bind_succ), SpannableStringBuilder(resources.getString(R.string.use_phone_next_time) + "\n"
                        + resources.getString(R.string.phone_num_dialog) + it).apply {
                    // The span runs from the first occurrence of the phone string to the end of
                    // the text, so only the trailing number is coloured #FF9E00. For example, in
                    // "...\nPhone: 123" it covers "123".
                    this.setSpan(ForegroundColorSpan(ImageUtils.parseColorCached("#FF9E00"))
                            , this.indexOf(it), this.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                }, "", resources.getString(R.string.ok), DialogDismissListener(dialog))
            }
        }
        // Concatenating with "" turns roomNo into text whatever its type.
        findViewById<TextView>(R.id.bind_id_tv).text = "" + user!!.roomNo
        user?.phone?.let {
            findViewById<TextView>(R.id.bind_phone_tv).text = "" + it
            // Once a phone exists, the bind-phone action is hidden.
            findViewById<TextView>(R.id.bind_phone_click_tv).visibility = View.GONE
        }
        user?.thirdPartInfo?.forEach {
            // Type 1 fills bind_facebook_tv and type 2 fills bind_google_tv; other types are
            // ignored, and a later entry of the same type overwrites an earlier one.
            if (it.thirdPartyType == 1) {
                findViewById<TextView>(R.id.bind_facebook_tv).text = it.thirdNickName
            } else if (it.thirdPartyType == 2) {
                findViewById<TextView>(R.id.bind_google_tv).text = it.thirdNickName
            }
        }
    }

    /**
     * Both buttons simply dismiss the dialog that was passed in.
     */
    class DialogDismissListener(private val dialog: CommonDialog) : CommonDialog.OnButtonClickListener {

        override fun onConfirm() {
            dialog.dismiss()
        }

        override fun onCancel() {
            dialog.dismiss()
        }
    }
}
