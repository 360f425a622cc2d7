/*
 * Runs a private-chat screen on top of the Rong conversation fragment that meters outgoing text
 * against a free allowance loaded through ChatPresenter. Pressing send goes through
 * checkFreeMsgUsed, which spends the local free count. When that allows the message, or after one
 * of the out-of-free dialogs, checkAndPurchasePrivateMessage asks the presenter to send, and only
 * on success calls the parent send in sendAndNotifyVip. The allowance fields are shared state
 * written by the free-count observer and changed by checkFreeMsgUsed, and needRefresh makes
 * onResume reload them after the VIP screen was opened.
 */
package com.velmenia.live.business.letter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.velmenia.live.R
import com.velmenia.live.business.letter.custom.CustomizeMessage
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.getAppContext
import com.velmenia.live.core.utils.getPreferenceBoolean
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.activity.VipActivity

import io.rong.imkit.RongContext
import io.rong.imkit.RongExtension
import io.rong.imkit.RongMessageItemLongClickActionManager
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.adapter.MessageListAdapter
import io.rong.imkit.widget.provider.MessageItemLongClickAction

import java.text.SimpleDateFormat
import java.util.Date

import app.live.AnalyticsConstants
import app.live.ChatConversationHelper
import app.live.ChatMessageAdapter
import app.live.UnitValue
import app.live.ChatPresenter
import app.live.AppLogger
import app.live.ToastUtil
import app.live.SharedPrefsUtil
import app.live.log

class SubConversationFragment : ConversationFragment() {

    private val viewModel: ChatPresenter by lazy { ViewModelProviders.of(this)[ChatPresenter::class.java] }
    /**
     * Read from the screen's uri; it is empty when targetId is missing, and it keys both the
     * server calls and the per-partner VIP toast record.
     */
    private val toRongCloudUserId: String by lazy { uri.getQueryParameter("targetId").orEmpty() }
    /**
     * Free messages still left in the current daily window; checkFreeMsgUsed decrements it locally
     * between server loads.
     */
    private var messageCountLeft = 0
    /**
     * A value of 1 makes checkFreeMsgUsed allow every message without counting.
     */
    private var freeChatFlag = 0

    private var messagePrice = 0
    private var dailyFreeCount = 0 // max count of free chat
    /**
     * A value of -1 routes an exhausted allowance to the normal-user dialog; any other value
     * routes it to the VIP dialog.
     */
    private var freeChatNumber = 0 //vip free chat number
    private var needRefresh = false
    /**
     * End of the current daily free window, in epoch milliseconds.
     */
    private var validTimeMillis = 0L
    private var totalFreeCount = 0
    /**
     * Kept so the globally registered copy action can be removed again when the view is destroyed.
     */
    private var copyAction: MessageItemLongClickAction? = null


    private fun showVipFreeChatTips() {
        log { "showVipFreeChatTips" }
        val set = SharedPrefsUtil.getInstance().vipFreeChatToastRecords

        // The toast appears once per conversation partner, because the record persists in
        // SharedPrefsUtil.
        if (!set.contains(toRongCloudUserId)) {
            SharedPrefsUtil.getInstance()
                .addVipFreeChatToastRecord(toRongCloudUserId)
            ToastUtil.show(R.string.free_chating_in_vip)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Initialised before the parent builds its view.
        RongContext.init(getAppContext())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        // The action manager is a process-wide singleton, so without this removal every recreated
        // view would add another copy entry to the long-press menu.
        copyAction?.let { RongMessageItemLongClickActionManager.getInstance().removeMessageItemLongClickAction(it) }
        copyAction = null
        super.onDestroyView()
        requireView().findViewById<TextView>(R.id.joinVip).setOnClickListener(null)
    }

    override fun onResolveAdapter(context: Context): MessageListAdapter {
        return ChatMessageAdapter(context)
    }

    override fun onResume() {
        super.onResume()
        // Set when the VIP screen was opened from here, so the allowance is reloaded once on
        // return, since joining VIP can change it.
        if (needRefresh) {
            needRefresh = false
            viewModel.loadFreeCount(toRongCloudUserId)
        }
    }

    override fun onSendToggleClick(v: View?, text: String) {
        // A true result sends straight away; a false one means the free allowance is spent, and a
        // dialog may come first.
        return if (checkFreeMsgUsed()) {
            log { "onSendToggleClick checkFreeMsgUsed true" }
            checkAndPurchasePrivateMessage(v, text)
        } else {
            log { "onSendToggleClick checkFreeMsgUsed false freeChatNumber $freeChatNumber" }
            if (freeChatNumber == -1) {
                showNormalUserMsgOutDialog(v, text)
            } else {
                showVipUserMsgOutDialog(v, text)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // Any exception from the parent setup or initialViews is printed and swallowed, so the
            // screen can stay open without the banner, copy action or allowance observer.
            super.onViewCreated(view, savedInstanceState)
            initialViews(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true when the message may be sent without a prompt. Example with freeChatFlag 0 and
     * price 10: inside the window with messageCountLeft 2, the count drops to 1 and the result is
     * true; after the window, validTimeMillis moves forward by 86,400,000 ms, the count resets to
     * dailyFreeCount (say 3) and drops to 2.
     */
    private fun checkFreeMsgUsed(): Boolean {
        log { "checkFreeMsgUsed freeChatFlag $freeChatFlag freeChatNumber $freeChatNumber messagePrice $messagePrice messageCountLeft $messageCountLeft today ${System.currentTimeMillis() < validTimeMillis}" }
        if (freeChatFlag == 1) {
            return true
        } else {
            if (messagePrice == 0) return true
            return if (System.currentTimeMillis() < validTimeMillis) {
                if (messageCountLeft <= 0) {
                    //vip user
                    if (freeChatNumber > 0) {
                        showVipFreeChatTips()
                        true
                    } else {
                        false
                    }
                } else {
                    //common free chat
                    messageCountLeft--
                    true
                }
            } else {
                //common free chat next day
                validTimeMillis += 24 * 60 * 60 * 1000
                messageCountLeft = dailyFreeCount
                messageCountLeft--
                true
            }
        }
    }

    private fun showVipUserMsgOutDialog(v: View?, text: String) {

        val data = SharedPrefsUtil.getInstance()
            .getStringSet("VipFreeMsgUsedOutRecord")
        // Today's date string is what gets recorded, so the prompt appears at most once per day.
        val df = SimpleDateFormat("yyyy-MM-dd")
        val dayTime = df.format(Date())
        val todayToRemind = !data.contains(dayTime)
        log { "showVipUserMsgOutDialog todayToRemind $todayToRemind dayTime $dayTime data $data  total ${data.size}" }
        if (SharedPrefsUtil.getInstance().neverRemind) {
            checkAndPurchasePrivateMessage(v, text)
        } else if (!todayToRemind || data.size >= 5) {
            checkAndPurchasePrivateMessage(v, text)
        } else {
            // The day is recorded before the dialog is shown, so dismissing it without choosing
            // still counts as today's prompt.
            SharedPrefsUtil.getInstance()
                .addToStringSet("VipFreeMsgUsedOutRecord", dayTime)
            val builder = MessageUsedOutDialog.Builder(requireContext())
            builder.setContent(object :
                MessageUsedOutDialog.ActionCallback {
                override fun onItemOneClick() {
                    analyticsReport("PopVipSureCli")
                    checkAndPurchasePrivateMessage(v, text)
                }

                // Sends like the first option, and also sets the flag that makes every later call
                // skip this dialog.
                override fun onItemTwoClick() {
                    analyticsReport("PopVipNotRemindCli")
                    checkAndPurchasePrivateMessage(v, text)
                    SharedPrefsUtil.getInstance().markNeverRemind()
                }

            }, getString(R.string.consme_diamond_per_letter), getString(R.string.confirm), getString(R.string.never_tips))
            builder.showDialog()
        }
    }


    private fun showNormalUserMsgOutDialog(v: View?, text: String) {
        val data = SharedPrefsUtil.getInstance()
            .getStringSet("NormalFreeMsgUsedOutRecord")
        val df = SimpleDateFormat("yyyy-MM-dd")
        val dayTime = df.format(Date())
        val todayToRemind = !data.contains(dayTime)
        log { "showNormalUserMsgOutDialog todayToRemind $todayToRemind dayTime $dayTime data $data total ${data.size}" }
        // Same once-a-day, five-day limit as the VIP prompt, but with its own record and no
        // never-remind flag.
        if (!todayToRemind || data.size >= 5) {
            checkAndPurchasePrivateMessage(v, text)
        } else {
            SharedPrefsUtil.getInstance().addToStringSet(
                "NormalFreeMsgUsedOutRecord",
                dayTime
            )
            val builder = MessageUsedOutDialog.Builder(requireContext())
            builder.setContent(object :
                    MessageUsedOutDialog.ActionCallback {
                    // Opens the VIP screen without sending; the typed text is not sent, and
                    // onResume reloads the allowance through needRefresh.
                    override fun onItemOneClick() {
                        analyticsReport("PopJoinVipCli")
                        VipActivity.start(requireContext())
                        needRefresh = true
                    }

                    override fun onItemTwoClick() {
                        analyticsReport("PopDiaCli")
                        checkAndPurchasePrivateMessage(v, text)
                    }
                }, getString(R.string.free_msg_used_out), getString(R.string.join_vip), getString(R.string.consme_diamond_per_letter))
            builder.showDialog()
        }
    }

    /**
     * Only reached after the presenter reported success; the parent call performs the actual Rong
     * send.
     */
    private fun sendAndNotifyVip(v: View?, text: String) {
        super.onSendToggleClick(v, text)

        (activity as ConversationActivity?)?.let { activity ->
            if (activity.blackFlag)
                ChatConversationHelper.showUnblockDialog(
                    activity,
                    fragmentManager,
                    activity.title,
                    uri.getQueryParameter("memberId")
                )
        }

    }

    private fun initialViews(view: View) {
        // Hides the VIP banner before leaving, so it stays hidden when the user comes back.
        requireView().findViewById<TextView>(R.id.joinVip).setThrottleClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.top).visibility = View.GONE
            VipActivity.start(it.context)
            needRefresh = true
            analyticsReport("JoinVip_mesgCli")
        }

        // The banner shows only for a non-VIP user on the first chat screen ever opened, because
        // the flag is saved as true right after this check.
        val alreadyRemind = getPreferenceBoolean("vipRemind", false, "conversation")
        val needRemind = getUser().vipLevel > 0
        requireView().findViewById<ConstraintLayout>(R.id.top).visibility =
            if (needRemind || alreadyRemind) View.GONE else View.VISIBLE
        savePreference("vipRemind", true, "conversation")

        view.findViewById<RongExtension>(R.id.rc_extension)

        RongMessageItemLongClickActionManager.getInstance()
            .addMessageItemLongClickAction(
                MessageItemLongClickAction.Builder()
                    .title(getString(R.string.rc_dialog_item_message_copy))
                    .actionListener(object :
                        MessageItemLongClickAction.MessageItemLongClickListener {
                        // The cast below holds because CustomizeMessageFilter only lets this
                        // action appear for CustomizeMessage content.
                        override fun onMessageItemLongClick(context: Context?, message: UIMessage?): Boolean {
                            val cbm = this@SubConversationFragment.context!!
                                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val content = message!!.content as CustomizeMessage
                            cbm.setPrimaryClip(
                                ClipData.newPlainText(
                                    null,
                                    content.content
                                )
                            )
                            return true
                        }
                    })
                    .showFilter(CustomizeMessageFilter)
                    .build().also { copyAction = it }
            )

        // Copies each presenter result into the allowance fields; dailyFreeCount and
        // totalFreeCount both take bean.totalFreeCount.
        viewModel.getFreeCount().observe(this) { bean ->
            dailyFreeCount = bean.totalFreeCount
            AppLogger.log("私信配置的totalFreeCount${bean.totalFreeCount} leftCount:${bean.leftCount}")
            messageCountLeft = bean.leftCount
            validTimeMillis = bean.validTimeMillis
            messagePrice = bean.price
            totalFreeCount = bean.totalFreeCount
            freeChatNumber = bean.freeChatNumber
            freeChatFlag = bean.freeChatFlag
        }
        // Until this load answers, the fields keep their defaults, and checkFreeMsgUsed then
        // allows sends because messagePrice is 0.
        viewModel.loadFreeCount(toRongCloudUserId)
    }

    private fun checkAndPurchasePrivateMessage(view: View?, text: String) {
        // Hands the text to the presenter; only errcode 0 leads to the real send, while every
        // other code leaves the message unsent.
        viewModel.sendMessage(this, text, toRongCloudUserId) { bean ->
            when (bean.errcode) {
                0 -> sendAndNotifyVip(view, text)
                4005 -> {
                    // Tags the recharge source before opening the quick-payment dialog.
                    AnalyticsConstants.rechargeSource = "FROM_PRIVATE_LETTER"
                    QuickPaymentDialogFragment
                        .newInstance(0, getString(R.string.title_quick_payment))
                        .show(childFragmentManager)
                }
                else -> ToastUtil.show(bean.msg)
            }
            UnitValue
        }
    }
}
