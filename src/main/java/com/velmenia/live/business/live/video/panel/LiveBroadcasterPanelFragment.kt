/*
 * Runs the broadcaster's control overlay for one room page, identified by its position, among
 * several pages in the same activity. It connects the panel buttons to dialogs and bus events, and
 * turns the state of shared activity-scoped view models into view visibility. Room identity comes
 * from the arguments that newInstance sets. currentRoom is derived from viewModel.currentPosition
 * and gates the PK and link-mic updates, so only the current page takes them. PK status flows from
 * pkInfoMap into pkInfo, pking and pkIdle, which then decide what the mic, more-menu and PK
 * buttons open. EventBus subscriptions are live only between onResume and onPause.
 */
package com.velmenia.live.business.live.video.panel

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.appcompat.app.AlertDialog
import app.live.AppConfig
import app.live.CameraSwitchEvent
import app.live.DelayedLoadFragment
import app.live.EffectToggleState
import app.live.LinkCountEvent
import app.live.LiveFloatMenuEvent
import androidx.transition.TransitionManager
import app.live.PkDialog
import app.live.PkLimitDialog
import app.live.PkManageDialog
import app.live.LivePKTipDialog
import com.lxj.xpopup.XPopup
import app.live.RoomMemberInfo
import app.live.ShareReportEvent
import app.live.ToggleState
import app.live.WatchTaskManager
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.game.crazycar.GameCrazyCarDialogFragment
import com.velmenia.live.business.live.game.smashegg.SmashEggDialogFragment
import com.velmenia.live.business.live.game.zhuanpan.GameZpDialogFragment
import com.velmenia.live.business.live.guide.LiveGuideRechargeDialogFragment
import com.velmenia.live.business.live.multiaudio.im.LiveChatViewModel
import com.velmenia.live.business.live.task.LiveBroadcasterTaskDialogFragment
import com.velmenia.live.business.live.task.LiveBroadcasterTaskHelper
import com.velmenia.live.business.live.tasktreasure.LiveTreasureBoxDialogFragment
import com.velmenia.live.business.live.video.mic.LinkMicDialogFragment
import com.velmenia.live.business.live.video.mic.LiveLinkMicViewModel
import com.velmenia.live.business.live.video.panel.dialogs.LiveMoreMenuDialog
import com.velmenia.live.business.live.video.panel.floatmenu.LivePanelFloatMenuLayout2
import com.velmenia.live.business.live.video.pk.LivePKViewModel
import com.velmenia.live.business.live.video.pk.history.LivePKHistoryDialogFragment
import com.velmenia.live.business.live.video.pk.random.LivePkRandomDialogFragment
import com.velmenia.live.business.live.video.pk.widgets.LivePkMatchingProgressView
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import app.live.DebugLogger
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.core.utils.extensions.requirePermissions
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.live.pk.LivePKInfo
import com.velmenia.live.ui.activity.VipActivity
import com.velmenia.live.ui.widget.popupview.SharePopupWindow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.max

/**
 * Lifecycle order: onCreateView inflates the layout, onViewCreated installs click listeners and
 * view-lifecycle observers, onResume and onPause toggle bus registration, and onDestroyView
 * detaches the click listeners while the view still exists.
 */
class LiveBroadcasterPanelFragment: DelayedLoadFragment() {

    private val logger by lazy { DebugLogger(javaClass.simpleName, false) }
    /**
     * Every view model is fetched from the activity's provider, so all fragments of that activity
     * share the same instances. Because they are lazy, the first access must happen once the
     * fragment is attached, since requireActivity throws before that.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity())[LiveViewModel::class.java] }
    private val linkMicViewModel by lazy { ViewModelProviders.of(requireActivity())[LiveLinkMicViewModel::class.java] }
    private val roomViewModel by lazy { ViewModelProviders.of(requireActivity())[LiveRoomViewModel::class.java] }
    private val panelViewModel by lazy { ViewModelProviders.of(requireActivity())[LivePanelViewModel::class.java] }
    private val pkViewModel by lazy { ViewModelProviders.of(requireActivity())[LivePKViewModel::class.java] }
    private val chatViewModel by lazy { ViewModelProviders.of(requireActivity())[LiveChatViewModel::class.java] }

    /**
     * getInt returns 0 for a missing key, so the !! only throws when the fragment has no arguments
     * bundle at all. Keys must match the ones newInstance writes.
     */
    private val roomNo by lazy { arguments?.getInt("extra_room_no")!! }
    private val roomId by lazy { arguments?.getInt("extra_room_id")!! }
    private val roomOwnerId by lazy { arguments?.getInt("extra_room_owner_id")!! }
    /**
     * Compared with viewModel.currentPosition to decide whether this page is the current one.
     */
    private val selfPosition by lazy{ arguments?.getInt("position")!! }


    /**
     * These are the views faded out while chat input is active. They are looked up on each use.
     */
    private val panels get() = run {
        // Each call goes through requireView, which throws without a view. Its only caller is the
        // inputState observer, which is bound to viewLifecycleOwner.
        arrayOf(
            requireView().findViewById<LivePanelFloatMenuLayout2>(R.id.layPanelFloatMenu2Left),
            requireView().findViewById<LivePanelFloatMenuLayout2>(R.id.layPanelFloatMenu2Right),
            requireView().findViewById<ImageView>(R.id.task),
            requireView().findViewById<ImageView>(R.id.imgv_mic),
            requireView().findViewById<ImageView>(R.id.imgv_camera),
            requireView().findViewById<TextView>(R.id.tv_link_count),
            requireView().findViewById<ImageView>(R.id.imgv_effect),
            requireView().findViewById<ImageView>(R.id.imgv_filter),
            requireView().findViewById<ImageView>(R.id.imgv_more),
            requireView().findViewById<ImageView>(R.id.imgv_pking),
            requireView().findViewById<ImageView>(R.id.imgv_pk_matching),
            requireView().findViewById<LivePkMatchingProgressView>(R.id.view_pk_matching_progress)
        )
    }

    /**
     * Set when roomInfo holds an entry for roomNo, and cleared when another page becomes current.
     * The PK check and the share dialog in the more menu read it, and share returns early when it
     * is null.
     */
    private var roomItem: RoomMemberInfo? = null
    /**
     * Last PK info seen for this room while it was current. It is never reset to null, and the
     * pkVisible and matchCountdown observers do nothing until it is set.
     */
    private var pkInfo: LivePKInfo? = null
    /**
     * True only when the latest pkStatus is 0. Together with pking it blocks the link-mic dialog
     * and sends the PK menu entry to the random-match dialog.
     */
    private var pkIdle = false
    /**
     * Flips to true on status 2 and back to false on status 3, so imgv_pking visibility changes
     * only on those transitions. The effect and filter buttons also pass it into their events.
     */
    private var pking = false
    private var currentRoom = false
    /**
     * Stays at its last value while the page is not current. checkPkAbility refuses PK when it is
     * true.
     */
    private var inGuest = false

    companion object {
        /**
         * Each value is stored under the key that the matching lazy property reads back.
         */
        fun newInstance(position:Int, roomNo: Int, roomId: Int, roomOwnerId: Int): LiveBroadcasterPanelFragment {
            return LiveBroadcasterPanelFragment().apply {
                arguments = Bundle().also {
                    it.putInt("position", position)
                    it.putInt("extra_room_no", roomNo)
                    it.putInt("extra_room_id", roomId)
                    it.putInt("extra_room_owner_id", roomOwnerId)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_live_broadcaster_panel, container, false)

    /**
     * Listeners are removed before super, while requireView still returns the view, so the views
     * stop holding the fragment's click lambdas.
     */
    override fun onDestroyView() {
        logger.info("${this@LiveBroadcasterPanelFragment} onDestroyView")

        requireView().findViewById<ImageView>(R.id.imgv_pking).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.imgv_more).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.imgv_effect).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.imgv_filter).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.imgv_camera).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.imgv_mic).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.task).setOnClickListener(null)
        requireView().findViewById<LivePanelFloatMenuLayout2>(R.id.layPanelFloatMenu2Left).clearClicks()
        requireView().findViewById<LivePanelFloatMenuLayout2>(R.id.layPanelFloatMenu2Right).clearClicks()

        super.onDestroyView()
    }

    /**
     * Events for other rooms are ignored. The badge shows only when the count is positive and the
     * connect-room flag is on, but the text is always updated; for example, a count of 0 hides it
     * with text "0".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LinkCountEvent) {
        if (event.roomNo == roomNo) {
            requireView().findViewById<TextView>(R.id.tv_link_count).visibility = if (event.count > 0 && AppConfig.getInstance().isConnectRoomEnableNew) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.tv_link_count).text = event.count.toString()
        }
    }

    /**
     * Being sticky, an event posted while this fragment was unregistered is delivered on the next
     * register in onResume. Only broadcasterTask events are removed from the sticky store, so each
     * is reported once. Other events stay.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShareReportEvent) {
        if (event.broadcasterTask) {
            EventBus.getDefault().removeStickyEvent(event)
            AppConfig.getInstance().submitEmptyRequest()
            WatchTaskManager.reportMission("DAY_SHARE_LIVE", roomId, roomNo)
        }
    }

    /**
     * Maps a float-menu key to its dialog or to VipActivity. Unknown keys fall through the when
     * and do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveFloatMenuEvent) {
        when (event.key) {
            "LIVE_EVENT_SLYDER_ADVENTURES" -> GameZpDialogFragment.newInstance(roomNo).show(childFragmentManager)
            "LIVE_EVENT_TREASURE_BOX" -> LiveTreasureBoxDialogFragment.newInstance(roomOwnerId).show(childFragmentManager)
            "LIVE_EVENT_DAY_RECHARGE" -> LiveGuideRechargeDialogFragment.newInstance().show(childFragmentManager)
            "LIVE_EVENT_VIP" -> context?.let { VipActivity.start(it) }
            "LIVE_EVENT_CRAZY_CAR" -> GameCrazyCarDialogFragment.newInstance(roomNo, 0).show(childFragmentManager)
            "LIVE_EVENT_SMASH_EGG" -> SmashEggDialogFragment.newInstance(roomNo).show(childFragmentManager)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the register in onResume, so handlers run only while the fragment is resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    /**
     * Every observer is tied to viewLifecycleOwner and is removed with the view, so the
     * requireView calls inside them have a view to act on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logger.info("${this@LiveBroadcasterPanelFragment} onViewCreated")

        setupViews()
        // The link-mic button depends on the same connect-room flag as the link-count badge.
        requireView().findViewById<ImageView>(R.id.imgv_mic).visibility = if (AppConfig.getInstance().isConnectRoomEnableNew) View.VISIBLE else View.GONE

        // Moves the panel opposite to the offset; an offset of 120 gives a translationX of -120.
        viewModel.horizontalOffset.observe(viewLifecycleOwner) {
            requireView().findViewById<ConstraintLayout>(R.id.panelDecor).translationX = -it.toFloat()
        }
        // Animates the next layout changes inside panelDecor with the transition the view model
        // posts.
        viewModel.layoutTransition.observe(viewLifecycleOwner) {
            TransitionManager.beginDelayedTransition(requireView().findViewById<ViewGroup>(R.id.panelDecor), it)
        }
        // The map is keyed by room number. The panel is shown only once an entry for this roomNo
        // arrives. A null map or a missing entry leaves the panel and roomItem as they were.
        roomViewModel.roomInfo.observe(viewLifecycleOwner) {
            val roomItem = it?.get(roomNo)
            if (roomItem != null) {
                this.roomItem = roomItem
                requireView().findViewById<ConstraintLayout>(R.id.panelDecor).visibility = View.VISIBLE
            }
        }
        // Leaving the current position hides the panel and drops roomItem. Becoming current does
        // not show it again: that waits for the next roomInfo update.
        viewModel.currentPosition.observe(viewLifecycleOwner) {
            currentRoom = it != null && it == selfPosition
            if (it == null || it != selfPosition) {
                requireView().findViewById<ConstraintLayout>(R.id.panelDecor).visibility = View.GONE
                roomItem = null
            }
        }
        // Fading changes alpha only, so the views keep their visibility and layout while chat
        // input is active.
        chatViewModel.inputState.observe(viewLifecycleOwner) {
            val alpha = if (it) 0F else 1F
            panels.forEach { it.alpha = alpha }
        }
        // The pair is a room number and its list of linked users. Updates for other rooms, or
        // while this page is not current, are ignored.
        linkMicViewModel.linkingList.observe(viewLifecycleOwner) {
            if (it.first == roomNo && currentRoom) {
                inGuest = it.second.isNotEmpty()
            }
        }
        panelViewModel.playInfoLiveData.observe(viewLifecycleOwner) {
            requireView().findViewById<LivePanelFloatMenuLayout2>(R.id.layPanelFloatMenu2Left).bindPlayInfos(roomNo, roomId, roomOwnerId, it.leftMajorActivities)
            requireView().findViewById<LivePanelFloatMenuLayout2>(R.id.layPanelFloatMenu2Right).bindPlayInfos(roomNo, roomId, roomOwnerId, it.rightMajorActivities)
        }

        // Updates are skipped unless this page is current and the map has an entry for roomNo.
        pkViewModel.pkInfoMap.observe(viewLifecycleOwner) { pkInfoMap ->
            if (currentRoom && pkInfoMap != null) {
                val pkInfo = pkInfoMap[roomNo]
                if (pkInfo != null) {
                    this.pkInfo = pkInfo
                    // Status 3 resets the matching progress to 0 before hiding both matching
                    // views.
                    if (pkInfo.pkStatus == 3) {
                        requireView().findViewById<LivePkMatchingProgressView>(R.id.view_pk_matching_progress).animateToProgress(0F)
                        requireView().findViewById<LivePkMatchingProgressView>(R.id.view_pk_matching_progress).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.imgv_pk_matching).visibility = View.GONE
                    }
                    // Recomputed on every update, unlike pking, which changes only on transitions.
                    pkIdle = pkInfo.pkStatus == 0
                    // A second status 2 while pking is already true changes nothing. Statuses
                    // other than 2 and 3 leave pking and imgv_pking untouched.
                    if (pkInfo.pkStatus == 2 && !pking) {
                        requireView().findViewById<ImageView>(R.id.imgv_pking).visibility = View.VISIBLE
                        pking = true
                    } else if (pkInfo.pkStatus == 3 && pking) {
                        requireView().findViewById<ImageView>(R.id.imgv_pking).visibility = View.GONE
                        pking = false
                    }
                }
            }
        }
        // The matching views show only when pkVisible is false and the match expiry is still in
        // the future. A null expiry counts as 0 and hides them.
        pkViewModel.pkVisible.observe(viewLifecycleOwner) { pkVisible ->
            val pkInfo = pkInfo ?: return@observe
            val visible = (pkInfo.matchExpireTime() ?: 0L) > System.currentTimeMillis()
            if (!pkVisible && visible) {
                requireView().findViewById<LivePkMatchingProgressView>(R.id.view_pk_matching_progress).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.imgv_pk_matching).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LivePkMatchingProgressView>(R.id.view_pk_matching_progress).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imgv_pk_matching).visibility = View.GONE
            }
        }
        // Progress is the remaining share of the match window. With start 1000 and expire 31000,
        // total is 30000, so a remaining value of 15000 gives 0.5. max(1L, …) avoids division by
        // zero when expire is not after start. A missing map entry counts as 0, which hides the
        // views.
        pkViewModel.matchCountdown.observe(viewLifecycleOwner) { map ->
            pkInfo?.let {
                val expire = it.matchExpireTime() ?: return@observe
                val start = it.matchStartTime() ?: return@observe
                val total = max(1L, expire - start)
                val remaining = (map[roomNo] ?: 0L)
                val percentage = max(0F, 1F * remaining / total)
                requireView().findViewById<LivePkMatchingProgressView>(R.id.view_pk_matching_progress).animateToProgress(percentage)
                requireView().findViewById<LivePkMatchingProgressView>(R.id.view_pk_matching_progress).visibility = if (percentage <= 0F) View.GONE else View.VISIBLE
                requireView().findViewById<ImageView>(R.id.imgv_pk_matching).visibility = if (percentage <= 0F) View.GONE else View.VISIBLE
            }
        }

        // Requested after the playInfo observer is registered, so the result reaches both float
        // menus.
        panelViewModel.requestRoomLivePlayList()
    }

    /**
     * Every button uses a throttled click listener, so rapid repeat taps do not open duplicate
     * dialogs.
     */
    private fun setupViews() = requireView().apply {
        findViewById<ImageView>(R.id.imgv_pk_matching).setThrottleClickListener {
            openPkRandomDialog()
        }
        findViewById<ImageView>(R.id.imgv_pking).setThrottleClickListener {
            openPkInfoDialog()
        }
        findViewById<ImageView>(R.id.imgv_more).setThrottleClickListener {
            openMoreMenu()
        }
        findViewById<ImageView>(R.id.imgv_effect).setThrottleClickListener {
            // The effect and filter events carry whether a PK is running.
            if (pking) {
                postEvent(EffectToggleState(true))
            } else {
                postEvent(EffectToggleState(false))
            }
        }
        findViewById<ImageView>(R.id.imgv_filter).setThrottleClickListener {
            if (pking) {
                postEvent(ToggleState(true))
            } else {
                postEvent(ToggleState(false))
            }
        }
        findViewById<ImageView>(R.id.imgv_camera).setThrottleClickListener {
            postEvent(CameraSwitchEvent())
        }
        findViewById<ImageView>(R.id.imgv_mic).setThrottleClickListener {
            openLinkMicDialog()
        }
        findViewById<ImageView>(R.id.task).setThrottleClickListener {
            // The task timer is cancelled before the task dialog opens.
            LiveBroadcasterTaskHelper.cancelTimer()
            LiveBroadcasterTaskDialogFragment.newInstance(roomId, roomNo).show(childFragmentManager)
        }
        findViewById<ImageView>(R.id.close).setThrottleClickListener {
            confirmEndLive()
        }
    }

    private fun openLinkMicDialog() {
        // While pking or pkIdle is set, the dialog is not opened and only a debug line is logged.
        if (pking || pkIdle) {
            logDebug("PKing")
        } else {
            LinkMicDialogFragment.newInstance(roomId, roomNo, roomOwnerId).show(childFragmentManager)
        }
    }

    /**
     * The help entry opens showPkTypeDialog(1), whose result 1 reopens this dialog, so the two can
     * alternate.
     */
    private fun openPkOptionsDialog() {
        val context = context ?: return
        PkDialog.PkDialogBuilder(context).also {
            it.setListener(object : PkDialog.PkMenuListener {
                override fun onMenuClick() {
                    analyticsReport("PKHelpCli", null)
                    showPkTypeDialog(1)
                }

                override fun onHistoryClick() {
                    analyticsReport("PKHistoryCli", null)
                    openPkHistoryDialog()
                }

                override fun onRandomClick() {
                    analyticsReport("PKRandom", null)
                    openPkRandomDialog()
                }
            })
        }.show()
    }

    private fun openPkHistoryDialog() {
        LivePKHistoryDialogFragment.newInstance(roomId, roomNo, roomOwnerId).show(childFragmentManager)
    }

    private fun openPkRandomDialog() {
        LivePkRandomDialogFragment.newInstance(roomNo, roomOwnerId).show(childFragmentManager)
    }

    /**
     * The callback uses the pkInfo captured when the dialog opened, not later updates. If it is
     * not pking, the interaction starts a PK directly; otherwise it asks for confirmation first.
     */
    private fun openPkInfoDialog() {
        val context = context ?: return
        val pkInfo = pkInfo ?: return
        PkManageDialog.Builder(context).also {
            it.setPkInfo(pkInfo)
            it.setCallback(object : PkManageDialog.Callback {
                override fun onInteraction() {
                    if (pkInfo.getPking()) {
                        confirmInterruptPk()
                    } else {
                        pkViewModel.startPK(roomNo, roomOwnerId)
                    }
                }
            })
        }.show()
    }

    private fun openMoreMenu() {
        context ?: return
        LiveMoreMenuDialog.Builder(requireContext()).also {
            it.attachListener(object : LiveMoreMenuDialog.MenuActionListener {
                override fun onShare() {
                    openShareDialog()
                }

                // Check order: a private room (isCovert 1) stops here. pking or pkIdle goes to the
                // random-match dialog. Otherwise checkPkAbility must pass before the PK options
                // open.
                override fun onPk() {
                    analyticsReport("PKBtnCli", null)
                    roomItem?.liveItem?.let { liveItem ->
                        if (liveItem.isCovert == 1) {
                            logDebug("Private room cannot PK")
                            // This return exits onPk, because let is inlined.
                            return
                        }
                    }
                    if (pking || pkIdle) {
                        openPkRandomDialog()
                    } else {
                        if (checkPkAbility()) {
                            openPkOptionsDialog()
                        }
                    }
                }
            })
        }.show()
    }

    private fun confirmInterruptPk() {
        val context = context ?: return
        AlertDialog.Builder(context).also {
            it.setTitle(getString(R.string.confirm_to_interrupt_pk))
            it.setMessage(getString(R.string.you_may_be_reported_if_interrupt_pk_without))

            // Confirming calls the same startPK that the non-pking path in openPkInfoDialog uses.
            it.setPositiveButton(getString(R.string.interrupt)) { dialog, which ->
                pkViewModel.startPK(roomNo, roomOwnerId)
            }

            it.setNegativeButton(getString(R.string.cancel), NoOpInterruptPkClickListener)
        }.show()
    }

    private fun confirmEndLive() {
        val context = context ?: return
        AlertDialog.Builder(context).also {
            it.setMessage(getString(R.string.are_you_end_live))

            // Passes the fragment along with the context and roomNo to the end-info fetch.
            it.setPositiveButton(getString(R.string.confirm)) { dialog, which ->
                roomViewModel.fetchLiveEndInfo(context, this@LiveBroadcasterPanelFragment, roomNo)
            }

            it.setNegativeButton(getString(R.string.cancel), NoOpEndLiveClickListener)
        }.show()
    }

    /**
     * Its action opens showPkTypeDialog(3), whose result 3 reopens this dialog.
     */
    private fun openPkHelpDialog() {
        val context = context ?: return
        PkLimitDialog.Builder(context).also {
            it.setCallback(object : PkLimitDialog.Callback {
                override fun onAction() {
                    analyticsReport("PKHelpCli", null)
                    showPkTypeDialog(3)
                }
            })
        }.show()
    }

    private fun showPkTypeDialog(type: Int) {
        val context = context ?: return
        LivePKTipDialog.DialogBuilder(context).also {
            it.setCallback(object : LivePKTipDialog.Callback {
                override fun onResult(state: Int?) {
                    // A null result or any value other than 1 or 3 opens nothing further.
                    when (state) {
                        1 -> openPkOptionsDialog()
                        3 -> openPkHelpDialog()
                    }
                }
            }, type)
        }.show()
    }

    private fun openShareDialog() {
        // Needs both the activity and the room's liveItem, so nothing happens before roomInfo has
        // supplied this room.
        val activity = activity ?: return
        val liveItem = roomItem?.liveItem ?: return
        // The share popup is built only inside the permission callback. A null owner nickname is
        // passed as an empty string.
        requirePermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 0) {
            SharePopupWindow(activity, getString(R.string.share_live_to_friends), 102, true).also { window ->
                XPopup.Builder(activity).asCustom(window)
                window.prepareLiveShare(liveItem.roomNo.toString(), liveItem, liveItem.roomOwnerNickName ?: "")
                window.show()
            }
        }
    }

    private fun checkPkAbility(): Boolean {
        // The ability check runs first and opens the PK help dialog. The guest check runs second
        // and only shows a toast. Either one blocks the PK options.
        return if (!getUser().getPkAbility()) {
            openPkHelpDialog()
            false
        } else if (inGuest) {
            showToast(R.string.in_guest_live)
            false
        } else {
            true
        }
    }
}
