/*
 * Renders a chat row that asks the user to request entry to a private room. newView keeps the
 * apply button in a ViewHolder stored as the view's tag. When roomNo is nonzero, bindView makes
 * the button open an AmountPicker, and the chosen amount is sent with roomId and roomNo through
 * roomApply, run on an IO thread with its result observed on the main thread. Errcode 4005 leads
 * to showQuickPayment, which sets the recharge source and shows a payment dialog, while 500 only
 * logs the message. The conversation list shows a fixed summary string.
 */
package com.velmenia.live.business.letter.custom

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.live.AmountPicker
import app.live.AnalyticsConstants
import app.live.SimpleSubscriber
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import app.live.ApiManager
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.ApiResult
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

@ProviderTag(messageContent = PrivateApplyMessage::class)
class PrivateApplyMessageItemProvider : IContainerItemProvider.MessageProvider<PrivateApplyMessage>() {
    inner class ViewHolder {
        var applyButton: TextView? = null
    }

    override fun newView(context: Context, group: ViewGroup): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_private_apply_message, null)
        val holder = ViewHolder()
        holder.applyButton = view.findViewById<View>(R.id.btn_apply) as TextView?
        view.tag = holder
        return view
    }

    override fun bindView(view: View, position: Int,
            privateApplyMessage: PrivateApplyMessage,
            uiMessage: UIMessage) {
        val holder = view.tag as ViewHolder
        if (privateApplyMessage.roomNo != 0) {
            // Each tap builds a new picker bound to this message, so the amount chosen applies
            // only to the room shown in this row.
            holder.applyButton?.setThrottleClickListener { clicked ->
                AmountPicker.Builder(clicked.context).apply {
                    setListener(object : AmountPicker.Listener {
                        override fun onAmountSelected(amount: Int) {
                            // The request is sent only after the user picks an amount, and rows
                            // with roomNo 0 never reach this point.
                            ApiManager.getInstance().apiService.roomApply(privateApplyMessage.roomId, privateApplyMessage.roomNo, amount)
                                .subscribeOnIO()
                                .observeOnMain()
                                .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                                    // Any other errcode, including success, causes no change to
                                    // the UI here.
                                    override fun onNext(result: ApiResult<*>) {
                                        // 500 reports the server message, 4005 opens the quick payment dialog
                                        when (result.errcode) {
                                            500 -> logDebug(result.msg)
                                            4005 -> {
                                                showQuickPayment(clicked.context)
                                            }
                                        }
                                    }
                                })
                        }
                    })
                }.show()
            }
        } else {
            // Clears a listener left on a reused row, so a previous message's request cannot be
            // sent from a message whose roomNo is 0.
            holder.applyButton?.setOnClickListener(null)
        }
    }

    /**
     * The recharge source is set even when the context is not a FragmentActivity, in which case no
     * dialog is shown.
     */
    fun showQuickPayment(context: Context) {
        AnalyticsConstants.rechargeSource = "FROM_ENTER_PRIVATE_ROOM"
        (context as? FragmentActivity)?.let {
            QuickPaymentDialogFragment.newInstance().show(it.supportFragmentManager)
        }
    }

    /**
     * The summary is the same for every message and does not depend on data.
     */
    override fun getContentSummary(data: PrivateApplyMessage): Spannable {
        return SpannableString(getResString(R.string.summary_enter_request))
    }

    /**
     * Row taps are ignored, and only the apply button acts.
     */
    override fun onItemClick(view: View, position: Int, privateApplyMessage: PrivateApplyMessage, uiMessage: UIMessage) {

    }
}
