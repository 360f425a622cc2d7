/*
 * Runs the link-mic dialog of a live room: two guest slots filled from the current linking list, a
 * paged list of pending applications, and a join or quit button. Data comes from the
 * activity-scoped LiveLinkMicViewModel through LiveData observed in onViewCreated, and each
 * observer drops emissions whose room number differs from this room. User actions (join, quit,
 * accept, delete) are sent back to the view model. Joining is a chain: grant permissions, fetch an
 * amount, confirm payment, then apply. The dialog closes itself when an accept succeeds or when an
 * EventBus event says this room's application was accepted.
 */
package com.velmenia.live.business.live.video.mic

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.AnalyticsConstants
import app.live.ItemTypeIds
import app.live.ConfirmDialog as CommonDialog
import app.live.ImageUtils
import app.live.LinkMicApplyingBeAcceptedEvent
import app.live.MicApplyingAdapter
import app.live.LoadStatusUtils.isLoading
import com.velmenia.live.R
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.truncate
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.requirePermissions
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.LinkingBean
import com.velmenia.live.data.been.MicWaitingListBeen.MicWaitingItemBean
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.fragment_live_link_mic_dialog.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LinkMicDialogFragment : PureBaseDialogFragment() {

    companion object Factory {

        /**
         * The three ints are stored under the keys that the lazy properties below read back. If
         * the arguments bundle is absent those getters throw, and a missing key reads as 0.
         */
        fun newInstance(roomId: Int, roomNo: Int, roomOwnerId: Int): LinkMicDialogFragment {
            return LinkMicDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("extra_room_id", roomId)
                    putInt("extra_room_no", roomNo)
                    putInt("extra_room_owner_id", roomOwnerId)
                }
            }
        }
    }

    private val roomId by lazy { arguments?.getInt("extra_room_id")!! }
    private val roomNo by lazy { arguments?.getInt("extra_room_no")!! }
    private val roomOwnerId by lazy { arguments?.getInt("extra_room_owner_id")!! }

    /**
     * Scoped to the activity, so its LiveData state is shared with anything else in that activity
     * that asks for this view model.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveLinkMicViewModel::class.java) }

    /**
     * The flag passed in is true only when the current user owns the room.
     */
    private val adapter by lazy { MicApplyingAdapter(roomOwnerId == getUser().id) }

    private val guest by lazy { getString(R.string.guest_guest) }

    private var adapterDataObserver: RecyclerAdapterDataObserver? = null

    /**
     * These three views are shown or hidden together by updateMicCount. The array is lazy so the
     * synthetic view lookups run only after the view exists.
     */
    private val layApplyingTitles by lazy {
        arrayOf<View>(
            micApplyingBackground,
            micApplying,
            micApplyingCount
        )
    }

    /**
     * Non-null means the current user has a pending application. It is set by updateWaitingList
     * and decides whether the menu button quits or joins.
     */
    private var applyId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_link_mic_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()
        viewModel.linkingList.observe(this, Observer { (targetRoomNo, linkingList) ->
            if (targetRoomNo == roomNo) {
                updateGuestSlots(linkingList)
            }
        })
        // On each list emission, the entries with a non-null liveLinkMicApplying form the waiting
        // list used to find the current user. Items of the applying type are counted for the
        // header.
        viewModel.buildApplyingPagedList(roomId, roomNo).observe(this, Observer {
            val applyingList = it.mapNotNull { item ->
                item.liveLinkMicApplying
            }
            updateWaitingList(applyingList)
            val count = it.count { item ->
                item.type == ItemTypeIds.micApplyingType
            }
            // The displayed count is capped, so 150 applicants show as 99 while 3 show as 3.
            val applyingCount = minOf(99, count)
            updateMicCount(applyingCount)
            adapter.submitList(it)
        })
        // The spinner shows only when the map exists and holds a loading status for this room. A
        // null map or a missing entry stops it.
        viewModel.loadingsOf(roomNo).observe(this, Observer {
            val status = it?.get(roomNo)
            refreshLayout.isRefreshing = it != null && status != null && status.isLoading
        })
        viewModel.selfLinkingState.observe(this, Observer { (targetRoomNo, linking) ->
            if (targetRoomNo == roomNo) {
                // The join/quit menu is hidden for the room owner and while already linked
                menu.visibility = if (!linking && roomOwnerId != getUser().id) View.VISIBLE else View.GONE
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Registration lasts from onResume to onPause, so an accepted event that arrives while the
        // dialog is paused is not received.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment creation, before any view exists, so a recreated view does not
        // trigger a reload. Pull-to-refresh calls it again.
        reloadData()
    }

    override fun onDestroyView() {
        // The lazy adapter outlives the view, so its observer and listener are detached here,
        // along with the view listeners, to drop references to the destroyed views.
        adapterDataObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        adapter.setListener(null)
        refreshLayout.setOnRefreshListener(null)
        menu.setOnClickListener(null)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LinkMicApplyingBeAcceptedEvent) {
        if (event.roomNo == roomNo) {
            // The state-loss variant lets the dismissal go through even if the event arrives after
            // the state was saved.
            dismissAllowingStateLoss()
        }
    }

    private fun initialViews() {
        // With an apply id, the click sends invitation type 1 for that id. Without one, audio and
        // camera permissions come first, then a fetched amount, then a confirm dialog, and only
        // its OK button calls requestLinkApply.
        menu.setThrottleClickListener { view ->
            if (applyId != null) {
                analyticsReport("QuitBtnCli")
                // applyId is a var and is re-read here, so if it has become null the click does
                // nothing.
                viewModel.sendLinkInvitation(roomId, roomNo, 1, applyId?:return@setThrottleClickListener)
            } else {
                // The context is captured now because the permission callback runs later.
                val viewModelContext = view.context
                requirePermissions(
                    arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
                    messageRes = R.string.no_permission_tip,
                    callback = {
                        viewModel.fetchCommonAccount(this, viewModelContext) { amount ->
                            showPaymentDialog(amount) {
                                requestLinkApply()
                            }
                        }
                    }
                )
            }
        }
        recyclerView.also {
            adapterDataObserver = RecyclerAdapterDataObserver(it)
            refreshLayout.setOnRefreshListener { reloadData() }
            with(it) {
                layoutManager = LinearLayoutManager(context)
                itemAnimator = null
                adapter = this@LinkMicDialogFragment.adapter
            }
            adapterDataObserver?.let { observer ->
                this@LinkMicDialogFragment.adapter.registerAdapterDataObserver(observer)
            }
            // Item clicks reach handleAdapterListener as an action string plus a data payload.
            adapter.setListener(this::handleAdapterListener)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateGuestSlots(linkingList: List<LinkingBean>) {
        // Only the first two linking entries are shown and any others are ignored. An empty slot
        // shows the placeholder image and a label such as "Guest 2".
        val linking1 = linkingList.firstOrNull()
        val linking2 = if (linkingList.size >= 2) linkingList[1] else null
        if (linking1 != null) {
            guest1Avatar.loadImage(
                ImageUtils.buildImageUrl(linking1.joinMemberProfilePicture, dp2px(50)),
                R.mipmap.live_microphone_guest,
                R.mipmap.live_microphone_guest,
                Injection.circleCrop
            )
            // Nicknames pass through truncate with a limit of 8 before display.
            guest1Nickname.text = linking1.joinMemberNickName.truncate(8)
        } else {
            guest1Avatar.setImageResource(R.mipmap.live_microphone_guest)
            guest1Nickname.text = "$guest 1"
        }
        if (linking2 != null) {
            guest2Avatar.loadImage(
                ImageUtils.buildImageUrl(linking2.joinMemberProfilePicture, dp2px(50)),
                R.mipmap.live_microphone_guest,
                R.mipmap.live_microphone_guest,
                Injection.circleCrop
            )
            guest2Nickname.text = linking2.joinMemberNickName.truncate(8)
        } else {
            guest2Avatar.setImageResource(R.mipmap.live_microphone_guest)
            guest2Nickname.text = "$guest 2"
        }
    }

    private fun reloadData() {
        viewModel.loadLinkingList(roomId, roomNo)
        viewModel.requestLinkApplyingList(true, roomId, roomNo)
    }

    private fun requestLinkApply() {
        analyticsReport("JoinBtnCli")
        // The lambda handed to applyLinkAsGuest opens the recharge popup whenever the view model
        // invokes it.
        viewModel.applyLinkAsGuest(this, roomId, roomNo,  {
            showRechargePopup()
        })
    }

    private fun showRechargePopup() {
        analyticsReport("RechargePopup")
        // The shared recharge source is set before the payment dialog opens, so that dialog's flow
        // sees this origin.
        AnalyticsConstants.rechargeSource = "FROM_MIC_LINK"
        QuickPaymentDialogFragment.newInstance(roomNo).show(childFragmentManager)
    }

    private fun updateWaitingList(waitingList: List<MicWaitingItemBean>) {
        // The current user is matched by id. With no match, applyId becomes null and the button
        // reads join.
        val self = waitingList.firstOrNull { bean -> bean.id == getUser().id }
        applyId = self?.applyId
        menu.text = getString(if (applyId != null) R.string.guest_live_quit else R.string.guest_live_join)
    }

    private fun updateMicCount(count: Int) {
        refreshLayout.updateLayoutParams {
            // Up to four rows are visible at 60dp each: 2 applicants give 120dp, 10 give 240dp,
            // and 0 collapses the list to height 0.
            height = minOf(count, 4) * dp2px(60)
        }
        // count arrives already capped at 99 and cannot be negative, since it comes from a count.
        if (count <= 0) {
            layApplyingTitles.forEach { view ->
                view.visibility = View.GONE
            }
        } else {
            layApplyingTitles.forEach { view ->
                view.visibility = View.VISIBLE
            }
            micApplyingCount.text = if (count <= 0) "" else "(${count})"
        }
    }

    /**
     * The action strings must match the ones the adapter emits. A payload that is not a
     * MicWaitingItemBean is ignored.
     */
    private fun handleAdapterListener(action: String, data: Any?) {
        if (action == "item_live_link_mic_applying_accept_click") {
            val applyingData = data as? MicWaitingItemBean
            if (applyingData != null) {
                dealApplyAccept(applyingData)
            }
        } else if (action == "item_live_link_mic_applying_delete_click") {
            val applyingData = data as? MicWaitingItemBean
            if (applyingData != null) {
                deleteApply(applyingData)
            }
        }
    }

    private fun dealApplyAccept(bean: MicWaitingItemBean) {
        analyticsReport("AcceptBtnCli")
        // The dialog closes only through the success callback, so a failed approval leaves it
        // open.
        viewModel.approveApplying(this, roomId, roomNo, bean) {
            dismissAllowingStateLoss()
        }
    }

    private fun deleteApply(bean: MicWaitingItemBean) {
        analyticsReport("DeleteBtnCli")
        // Sends invitation type 1 for the applicant's apply id. An applicant without an apply id
        // is skipped.
        viewModel.sendLinkInvitation(roomId, roomNo, 3, bean.applyId?:return)
    }

    private fun showPaymentDialog(amount: Int, callback: () -> Unit) {
        // If the fragment is detached there is no context and no dialog is shown, so the apply
        // step never runs.
        context?.let {
            CommonDialog.Builder(it).apply {
                setTitle(getResString(R.string.notice))
                // The amount is inserted into the localized message. Cancel closes the dialog
                // without calling the callback.
                setMessage(String.format(getResString(R.string.you_need_to_pay_for_the_voice_chat_with_anchor), amount))
                setPositiveButton(getResString(R.string.ok), DialogInterface.OnClickListener { _, _ ->
                    callback.invoke()
                })
                setNegativeButton(getResString(R.string.cancel), DialogInterface.OnClickListener { _, _ -> })
                show()
            }
        }
    }
}
