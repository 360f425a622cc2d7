/*
 * Shows the audience control panel over one live room page, identified by the pager position
 * passed in its arguments. Activity-scoped view models drive it: a change of the current position
 * hides the panel, and room info arriving for this room number shows it. Button taps and EventBus
 * events open gift, share, link-mic, game and payment dialogs. The isCurrentRoom flag gates most
 * observers, so data for other pages is ignored. Events arrive only between onResume and onPause,
 * and sticky ones are delivered on the next registration.
 */
package com.velmenia.live.business.live.video.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.ruffian.library.widget.RTextView
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.game.crazycar.GameCrazyCarDialogFragment
import com.velmenia.live.business.live.game.smashegg.SmashEggDialogFragment
import com.velmenia.live.business.live.game.zhuanpan.GameZpDialogFragment
import com.velmenia.live.business.live.guide.LiveGuideRechargeDialogFragment
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.multiaudio.im.LiveChatViewModel
import com.velmenia.live.business.live.tasktreasure.LiveTaskAwardDialog
import com.velmenia.live.business.live.tasktreasure.LiveTreasureBoxDialogFragment
import com.velmenia.live.business.live.video.backpack.LiveBackpackDialogFragment
import com.velmenia.live.business.live.video.mic.LinkMicDialogFragment
import com.velmenia.live.business.live.video.panel.dialogs.LiveAudienceMoreMenuDialog
import com.velmenia.live.business.live.video.panel.floatmenu.LivePanelFloatMenuLayout2
import com.velmenia.live.business.live.video.pk.LivePKViewModel
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.analyticsReportUid
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.extensions.setThrottleClickListener as onClick
import com.velmenia.live.core.utils.extensions.requirePermissions
import com.velmenia.live.data.been.IMUserInfo
import com.velmenia.live.data.been.live.play.Live2LinkMicClickEvent
import com.velmenia.live.data.been.live.play.LivePlayInfo
import com.velmenia.live.data.been.live.play.PlayInfo
import com.velmenia.live.data.been.live.play.handleLocalPlayType
import com.velmenia.live.data.been.task.PushTaskBoxGift
import com.velmenia.live.ui.activity.VipActivity
import com.velmenia.live.ui.widget.popupview.SharePopupWindow
import app.live.AppConfig
import app.live.Counter
import app.live.DebugLogger
import app.live.DelayedLoadFragment
import app.live.LiveToOpenShareEvent
import app.live.FansClubDialogs
import androidx.transition.TransitionManager
import app.live.LiveFloatMenuEvent
import app.live.LiveToOpenBackpackEvent
import com.lxj.xpopup.XPopup
import app.live.ConfirmDialog as PromptDialog
import app.live.PushInfo
import app.live.RoomMemberInfo
import app.live.ShareReportEvent
import app.live.SharedPrefsUtil
import app.live.UpdateViewEvent
import app.live.UserTaskDialog
import androidx.lifecycle.Observer as ValueObserver
import androidx.lifecycle.ViewModelProviders
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Needs the four integer arguments that newInstance puts in the bundle, and a host activity that
 * owns the shared view models.
 */
class LiveAudiencePanelFragment : DelayedLoadFragment() {

    private val logger: DebugLogger by lazy { DebugLogger(this.javaClass.simpleName, false) }


    /**
     * Every view model comes from requireActivity(), so sibling fragments share one instance.
     * First access must come after the fragment is attached.
     */
    private val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }


    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }
    private val panelViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LivePanelViewModel::class.java)
    }

    private val pkViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LivePKViewModel::class.java)
    }

    private val chatViewModel: LiveChatViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveChatViewModel::class.java)
    }

    /**
     * The !! fails only when the bundle itself is missing. A missing key makes getInt return 0
     * instead of failing.
     */
    private val roomNo: Int by lazy { arguments?.getInt("extra_room_no")!! }
    private val roomId: Int by lazy { arguments?.getInt("extra_room_id")!! }
    private val roomOwnerId: Int by lazy { arguments?.getInt("extra_room_owner_id")!! }

    /**
     * Compared with LiveViewModel.currentPosition to decide whether this page is the visible room.
     */
    private val selfPosition: Int by lazy { arguments?.getInt("position")!! }

    /**
     * This is resolved on each use, which must come after the view exists; the order has
     * no meaning beyond grouping for the alpha change.
     */
    private val panels get() = run {
        arrayOf(
            requireView().findViewById<ImageView>(R.id.gift),
            requireView().findViewById<ImageView>(R.id.vip),
            requireView().findViewById<ImageView>(R.id.game),
            requireView().findViewById<ImageView>(R.id.share),
            requireView().findViewById<ImageView>(R.id.task),
            requireView().findViewById<ImageView>(R.id.fans),
            requireView().findViewById<RTextView>(R.id.moreRedPoint),
            requireView().findViewById<LivePanelFloatMenuLayout2>(R.id.layPanelFloatMenu2Left),
            requireView().findViewById<LivePanelFloatMenuLayout2>(R.id.layPanelFloatMenu2Right)
        )
    }

    /**
     * Set when pkStatus 2 arrives and cleared only by status 3. Together with pkIdle it blocks the
     * link-mic dialog.
     */
    private var pkActive = false
    private var pkIdle = false
    /**
     * While true, the next gift tap records a timestamp and shows the first-charge prompt instead
     * of the backpack, then clears itself.
     */
    private var firstChargePending = false
    /**
     * Written by the currentPosition observer; the roomInfo, PK and red-point observers do nothing
     * while it is false.
     */
    private var isCurrentRoom = false
    private var panelShown = false                           // 面板是否已显示过，show 动画只触发一次

    /**
     * Taken from roomInfo for this room number and dropped when the page stops being current.
     * Share and fans-club taps read it.
     */
    private var currentLiveItem: RoomMemberInfo? = null
    /**
     * Latest value from playInfoLiveData, passed to the more menu; null until the first emission.
     */
    private var livePlayInfo: LivePlayInfo? = null

    /**
     * Wires throttled click listeners on the panel buttons; onDestroyView removes the same set.
     */
    private fun setupViews() {
        requireView().findViewById<ImageView>(R.id.gift).onClick {
            analyticsReport("GiftsCli")
            if (firstChargePending) {
                // The timestamp is written before the dialog shows, so it is recorded even if the
                // dialog is dismissed at once.
                SharedPrefsUtil.getInstance().putLong("SHOW_FIRST_CHARGE_DIALOG_TIMESTAMP", System.currentTimeMillis())
                firstChargePending = false
                showFirstChargeDialog()
            } else {
                LiveBackpackDialogFragment.newInstance(roomNo).show(childFragmentManager)
            }
        }

        requireView().findViewById<ImageView>(R.id.vip).onClick {
            analyticsReportUid("EquipMallBtnCli")
            activity?.let { VipActivity.start(it) }
        }

        // Passes whatever livePlayInfo holds at tap time, which may still be null.
        requireView().findViewById<ImageView>(R.id.game).onClick { showMoreMenu(livePlayInfo) }

        requireView().findViewById<ImageView>(R.id.share).onClick { showShareDialog() }


        requireView().findViewById<ImageView>(R.id.task).onClick {
            val taskDialog = UserTaskDialog()
            taskDialog.show(childFragmentManager, "UserTaskDialogFragment")
        }

        requireView().findViewById<ImageView>(R.id.fans).onClick {
            // No current room item yields a null fansClubDto; the dialog call still happens with 2
            // passed unchanged.
            val findViewById =
                currentLiveItem?.liveItem
            val playInfo = findViewById
            FansClubDialogs.showFansClubDialog(
                roomNo,
                playInfo?.fansClubDto, 2, childFragmentManager
            )
        }

        requireView().findViewById<ImageView>(R.id.close).onClick { activity?.onBackPressed() }

        // Sends the signed-in user's IM info to this room's channel on each tap.
        requireView().findViewById<View>(R.id.floatHeart).onClick {
            val userInfo = IMUserInfo.from(getUser())
            IMManager.sendUserInfo(roomNo, userInfo)
        }

    }

    /**
     * Only the two award-setting values 150 and 200 show a prompt; each picks its own title and
     * text. Any other value shows nothing. Both confirm buttons open quick payment for this room.
     */
    private fun showFirstChargeDialog() {
        if (AppConfig.getInstance().firstChargeActivityAwardSetting == 150) {
            // Returns silently when the fragment is detached.
            val context = context ?: return
            PromptDialog.Builder(context).run {
                setTitle(getString(R.string.first_charge2))
                setContent(getString(R.string.first_charge_hint2))
                setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                    override fun onConfirm() {
                        QuickPaymentDialogFragment.newInstance(
                            roomNo,
                            getString(R.string.title_quick_payment)
                        ).show(childFragmentManager)
                    }
                })
                show()
            }

        } else if (AppConfig.getInstance().firstChargeActivityAwardSetting == 200) {
            context?.let { ctx ->
                PromptDialog.Builder(ctx).run {
                    setTitle(getString(R.string.first_charge3))
                    setContent(getString(R.string.first_charge_hint3))
                    setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                        override fun onConfirm() {
                            QuickPaymentDialogFragment.newInstance(roomNo,  getString(R.string.title_quick_payment)).show(childFragmentManager)
                        }
                    })
                    show()
                }
            }
        }
    }


    /**
     * Example: the last pkStatus was 0, so pkIdle is true and the tap only logs. The dialog opens
     * only when neither flag is set.
     */
    private fun showLinkMic() {
        if (pkActive || pkIdle) {

            logDebug("PKing")
        } else {

            LinkMicDialogFragment.newInstance(roomId, roomNo, roomOwnerId).show(childFragmentManager)
        }
    }

    /**
     * Returns early without an activity or before roomInfo has supplied currentLiveItem, so a
     * share request in that window does nothing.
     */
    private fun showShareDialog() {
        val activity = activity ?: return
        val playInfo = currentLiveItem?.liveItem ?: return
        requirePermissions(
            arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
            0
        ) {
            // Runs inside the lambda given to requirePermissions with request code 0. The room
            // number, the play info and the owner nickname, or an empty string when it is null, go
            // to the popup.
            val title = getString(R.string.share_live_to_friends)
            SharePopupWindow(activity, title, 102, false).also {
                XPopup.Builder(activity).asCustom(it)
                it.prepareLiveShare(
                    playInfo.roomNo.toString(),
                    playInfo,
                    playInfo.roomOwnerNickName ?: ""
                    )
                it.show()

            }

        }

    }


    /**
     * Inflates without attaching; the caller's container handles attachment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_audience_panel, container, false)
    }

    /**
     * Listeners are cleared before super while requireView() still returns the view. After super
     * it would throw.
     */
    override fun onDestroyView() {
        logger.info("$this onDestroyView")

        // 把所有点击监听清了
        requireView().findViewById<ImageView>(R.id.gift).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.vip).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.game).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.share).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.task).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.fans).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener(null)
        requireView().findViewById<View>(R.id.floatHeart).setOnClickListener(null)
        // The float menus hold their own listeners, so they are cleared through clearClicks rather
        // than setOnClickListener.
        requireView().findViewById<LivePanelFloatMenuLayout2>(R.id.layPanelFloatMenu2Left).clearClicks()
        requireView().findViewById<LivePanelFloatMenuLayout2>(R.id.layPanelFloatMenu2Right).clearClicks()

        super.onDestroyView()

    }

    /**
     * Removing the sticky event first keeps it from being redelivered at the next onResume
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: Counter) {
        EventBus.getDefault().removeStickyEvent(event)

        roomViewModel.setRoomLiveTypePrivate(event.count)
    }

    /**
     * Pairs with onResume registration, so EventBus never sees this subscriber registered twice
     * and delivers nothing while paused.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)

    }

    override fun onResume() {
        super.onResume()
        // Registering here delivers any sticky Counter, share, update, share-report or push events
        // posted while paused.
        EventBus.getDefault().register(this)


    }

    /**
     * Click wiring comes first, then observers. currentPosition is observed before the handlers
     * that read the isCurrentRoom flag it sets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")
        setupViews()

        viewModel.horizontalOffset
            .observe(viewLifecycleOwner, ValueObserver {
                // The offset is negated: an offset of 120 moves panelDecor to translationX -120.
                requireView().findViewById<ConstraintLayout>(R.id.panelDecor).translationX = -it.toFloat()
            })
        viewModel.layoutTransition.observe(viewLifecycleOwner, ValueObserver {
            // Starts a delayed transition on panelDecor with the emitted transition, so its next
            // layout changes animate.
            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.panelDecor), it)
        })

        viewModel.currentPosition.observe(viewLifecycleOwner, ValueObserver { currentPosition ->
            // 是否是当前直播间
            isCurrentRoom = currentPosition == selfPosition

            // Leaving the page hides the panel and resets panelShown, so the fade runs again next
            // time. Matching positions show nothing here; that waits for roomInfo.
            if (currentPosition == null || currentPosition != selfPosition) {
                requireView().findViewById<ConstraintLayout>(R.id.panelDecor).visibility = View.GONE
                panelShown = false
                currentLiveItem = null
            }
        })


        roomViewModel.roomInfo
            .observe(viewLifecycleOwner, ValueObserver { data ->
                if (isCurrentRoom && data != null) {
                    // roomInfo is keyed by room number; entries for other rooms are ignored.
                    data[roomNo]?.let {
                        currentLiveItem = it
                        val imageView = requireView().findViewById<ImageView>(R.id.fans)

                        val playInfo = it.liveItem


                        val fansClubDto = playInfo.fansClubDto

                        // Example: a dto whose fcUuid is "" hides the fans button; a non-empty
                        // fcUuid shows it.
                        val isVisibility =
                            fansClubDto != null && !(fansClubDto.fcUuid.isNullOrEmpty())
                        imageView.visibility = if (isVisibility) View.VISIBLE else View.GONE

                        // Called on every roomInfo update, but the guard in showPanel limits it to
                        // one fade per visit.
                        showPanel()

                    }
                }
            })

        pkViewModel.pkInfoMap.observe(viewLifecycleOwner, ValueObserver { data ->
            if (isCurrentRoom && data != null) {
                data[roomNo]?.let {
                    // Trace: status 0 sets pkIdle; 2 sets pkActive; 3 clears it. Any other status
                    // clears pkIdle and leaves pkActive as it was.
                    pkIdle = it.pkStatus == 0
                    if (it.pkStatus == 2 && !pkActive) {
                        pkActive = true
                    } else if (it.pkStatus == 3 && pkActive) {
                        pkActive = false
                    }

                }
            }
        })


        panelViewModel.moreRedPoint
            .observe(viewLifecycleOwner, ValueObserver { data->
                if(isCurrentRoom && (data != null)) {
                    // No entry for this room leaves the dot's visibility unchanged.
                    data[roomNo]?.let {
                        requireView().findViewById<RTextView>(R.id.moreRedPoint).visibility =
                            if (it) View.VISIBLE else View.GONE
                    }

                }
            })

        // 输入时面板图标全透明，否则全显示
        chatViewModel.inputState.observe(viewLifecycleOwner, ValueObserver { inputting ->
            panels.forEach { it.alpha = if (inputting) 0f else 1f }
        })
        // 左右浮动菜单配置
        panelViewModel.playInfoLiveData.observe(viewLifecycleOwner, ValueObserver { info ->
            livePlayInfo = info
            requireView().findViewById<LivePanelFloatMenuLayout2>(R.id.layPanelFloatMenu2Left).bindPlayInfos(
                roomNo,
                roomId,
                roomOwnerId,
                info.leftMajorActivities
            )
            requireView().findViewById<LivePanelFloatMenuLayout2>(R.id.layPanelFloatMenu2Right).bindPlayInfos(
                roomNo,
                roomId,
                roomOwnerId,
                info.rightMajorActivities
            )
        })

        // Uses this fragment as the owner; REFRESH_USER_TASK_DOT_IN_LIVE calls it again.
        panelViewModel.observeMissionGiftRedPoint(this, roomNo)
        panelViewModel.requestRoomLivePlayList()
    }

    /** 面板内容就绪后，设为可见并做一次 show 动画（只触发一次） */
    private fun showPanel() {
        // panelShown is reset only by the currentPosition observer.
        if (panelShown) return
        panelShown = true
        requireView().findViewById<ConstraintLayout>(R.id.panelDecor).apply {
            visibility = View.VISIBLE
            // Fades from fully transparent to opaque over 300 ms.
            alpha = 0f
            animate().alpha(1f).setDuration(300).start()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveToOpenShareEvent) {
        // Consumed before showShareDialog, so an early return there drops the request.
        EventBus.getDefault().removeStickyEvent(event)
        showShareDialog()
    }


    private fun showMoreMenu(livePlayInfo: LivePlayInfo?) {
        val activity = activity ?: return
        val builder = LiveAudienceMoreMenuDialog.Builder(activity).apply {
            setPlayInfo(livePlayInfo)
            // The action argument is ignored. Only PlayInfo data is dispatched through its jump
            // type and URL; other data is dropped.
            setCallback { action, data ->
                (data as? PlayInfo)?.let {
                    handleLocalPlayType(activity, roomNo, roomId, roomOwnerId, it.jumpType, it.jumpUrl)
                }
            }
        }
        builder.show()
    }

    /**
     * Not sticky, so a post while paused is lost. Opens the backpack at the requested tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveToOpenBackpackEvent) {
        //打开背包
        LiveBackpackDialogFragment.newInstance(roomNo, event.tabIndex).show(childFragmentManager)
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(updateViewEvent: UpdateViewEvent) {
        // Every type is removed, including ones that match no branch.
        EventBus.getDefault().removeStickyEvent(updateViewEvent)
        when (updateViewEvent.type) {
            "NEW_COMERT_GIFT_FLAG_0_EVENT" -> {
                // Both flag pairs drive the same dot, so the last event wins until moreRedPoint
                // emits again.
                requireView().findViewById<RTextView>(R.id.moreRedPoint).visibility = View.GONE
            }

            "NEW_COMERT_GIFT_FLAG_1_EVENT" -> {
                requireView().findViewById<RTextView>(R.id.moreRedPoint).visibility = View.VISIBLE
            }

            "DAY_GIFT_FLAG_0_EVENT" -> {
                requireView().findViewById<RTextView>(R.id.moreRedPoint).visibility = View.GONE
            }

            "DAY_GIFT_FLAG_1_EVENT" -> {
                requireView().findViewById<RTextView>(R.id.moreRedPoint).visibility = View.VISIBLE
            }

            "REFRESH_USER_TASK_DOT_IN_LIVE" -> {
                panelViewModel.observeMissionGiftRedPoint(this, roomNo)
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShareReportEvent) {
        // When broadcasterTask is true, nothing happens and the event stays queued. The share
        // report runs only when the event is consumed.
        if (!event.broadcasterTask) {
            EventBus.getDefault().removeStickyEvent(event)
            AppConfig.getInstance().submitEmptyRequest()

        }
    }

    /**
     * Not sticky; the PK check in showLinkMic still applies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Live2LinkMicClickEvent) {
        showLinkMic()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveFloatMenuEvent) {
        // Unmatched keys are ignored. The crazy-car dialog gets 0 as its second argument.
        when (event.key) {
            "LIVE_EVENT_SLYDER_ADVENTURES" -> {
                GameZpDialogFragment.newInstance(roomNo).show(childFragmentManager)
            }

            "LIVE_EVENT_TREASURE_BOX" -> {//任务宝箱
                LiveTreasureBoxDialogFragment.newInstance(roomOwnerId).show(childFragmentManager)

            }
            //每日一充
            "LIVE_EVENT_DAY_RECHARGE" -> {
                LiveGuideRechargeDialogFragment.newInstance().show(childFragmentManager)
            }

            "LIVE_EVENT_VIP" -> {
                context?.let { VipActivity.start(it) }
            }

            "LIVE_EVENT_CRAZY_CAR" -> {
                GameCrazyCarDialogFragment.newInstance(roomNo, 0).show(childFragmentManager)
            }

            "LIVE_EVENT_SMASH_EGG" -> {
                SmashEggDialogFragment.newInstance(roomNo).show(childFragmentManager)
            }
        }

    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(pushInfo: PushInfo) {

        // Returning here leaves the sticky event queued for the next registration.
        val context = context ?: return
        // Push types other than taskBoxGiftMember are neither handled nor removed.
        if(pushInfo.type == "taskBoxGiftMember") {
            EventBus.getDefault().removeStickyEvent(pushInfo)
            val data = pushInfo.extra as PushTaskBoxGift
            // An empty gift list consumes the event without showing a dialog.
            if(data.giftList.isEmpty()){
                return
            }
            val builder = LiveTaskAwardDialog.Builder(context)
            builder.setRewards(data.giftList)
            builder.show4()
        }
    }

    /**
     * The bundle keys must match the lazy argument getters above; position becomes selfPosition.
     */
    companion object Companion2 {
        fun newInstance(
            position: Int,
            roomNo: Int,
            roomId: Int,
            roomOwnerId: Int,
        ): LiveAudiencePanelFragment {
            return LiveAudiencePanelFragment().apply {
                arguments = bundleOf(
                    "position" to position,
                    "extra_room_no" to roomNo,
                    "extra_room_id" to roomId,
                    "extra_room_owner_id" to roomOwnerId
                )
            }
        }
    }
}
