/*
 * Shows room-entry, finance-level, station-broadcast, broadcaster-remind, lucky red bag and
 * full-screen effect animations over one page of a paged live room. IM callbacks and EventBus
 * events add items to the activity-scoped LiveAnimationViewModel, keyed by roomNo. Observers on
 * that view model display the head of this room's queue and remove the item when the layout's
 * completion callback runs. Only the page whose selfPosition equals viewModel.currentPosition
 * registers the IM listener, shows the decor and lets the observers act. Red bag grab results open
 * a dialog and add the gold to the diamond counts in both room view models.
 */
package com.velmenia.live.business.live.animations.overlay

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.DelayedLoadFragment
import app.live.FullScreenEffectEvent
import app.live.ImTransAdapter
import app.live.LogUtils
import app.live.DebugLogger
import app.live.LuckyResultDialog
import app.live.RoomMemberInfo
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.animations.broadcast.LiveAnimBroadcastLayout
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.multiaudio.im.LiveChatViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.live.video.animations.LiveAnimationViewModel
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px as dp
import com.velmenia.live.core.utils.fromJson2
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.data.been.IMTransInfo
import com.velmenia.live.data.been.JoinRoomBean
import com.velmenia.live.data.been.LiveMultiAudioInfo
import com.velmenia.live.data.been.live.LiveLuckyResultInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveAnimOverlayFragment : DelayedLoadFragment() {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    /**
     * Every view model is scoped to the activity, so all pages share the same instances and
     * queues. The lazy access needs the fragment to be attached, because requireActivity throws
     * otherwise.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }
    private val audioRoomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveMultiAudioRoomViewModel::class.java) }
    private val videoRoomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }
    private val chatViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveChatViewModel::class.java) }
    private val animationViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveAnimationViewModel::class.java) }

    /**
     * These arguments are read with !!, so the fragment must be created through newInstance or
     * given an equivalent Bundle with the same keys.
     */
    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }
    private val roomId by lazy { arguments!!.getInt("extra_room_id") }
    private val roomOwnerId by lazy { arguments!!.getInt("extra_room_owner_id") }

    /**
     * This value is compared with viewModel.currentPosition to decide whether this page is the one
     * on screen.
     */
    private val selfPosition by lazy { arguments!!.getInt("position") }

    /**
     * Built on each read through requireView, so it must not be read before onCreateView returns.
     */
    private val animationViews: Array<ConstraintLayout>
        get() = arrayOf<ConstraintLayout>(
            requireView().findViewById<LiveAnimJoinedVipLayout>(R.id.animVip),
            requireView().findViewById<LiveAnimJoinedVipLeftLayout>(R.id.animVipLeft)
        )

    companion object {
        // The keys written here must match the ones read by the lazy properties above.
        fun newInstance(
            position: Int,
            roomNo: Int,
            roomId: Int,
            roomOwnerId: Int
        ) = LiveAnimOverlayFragment().apply {
            arguments = Bundle().apply {
                putInt("position", position)
                putInt("extra_room_no", roomNo)
                putInt("extra_room_id", roomId)
                putInt("extra_room_owner_id", roomOwnerId)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_anim_overlay, container, false)
    }

    /**
     * This runs before super.onDestroyView, so requireView inside animationViews still finds the
     * layouts. It drops the IM listener, clears this room's queued animations and stops any
     * running alpha animation.
     */
    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        IMManager.removeListener(imHandler)
        animationViewModel.clearAnimations(roomNo)
        for (layout in animationViews) {
            layout.animate().cancel()
        }
        super.onDestroyView()
    }

    /**
     * The object is lazy, so addListener and removeListener receive the same instance and removal
     * actually matches.
     */
    private val imHandler by lazy {
        object : ImTransAdapter() {

            /**
             * 用户进入房间：坐骑与财富等级动画
             */
            override fun onEnterRoom(data: IMTransInfo) {
                // The method continues when the message is local or comes from another user. It
                // returns only for a non-local message about the current user. For example, the
                // current user's own server echo is skipped, while the locally created copy still
                // animates.
                if (!(data.local || getUser().id != data.user?.id)) return
                data.content?.fromJson2(JoinRoomBean.MountsDtoBean::class.java)?.let {
                    logger.info("$this imHandler vipJoin $it")
                    // A showStyle of 1 goes to the left-side VIP layout. A showStyle of 2 or 3
                    // goes to the main VIP layout. Any other value queues no mount animation.
                    when (it.showStyle) {
                        1 -> animationViewModel.addAnimVipLeft(roomNo, it)
                        2, 3 -> animationViewModel.addAnimVip(roomNo, it)
                    }
                }
                data.user?.let {
                    logger.info("$this imHandler financeJoin $it")
                    // A financeLevel of 0 or below queues no finance animation.
                    if (it.financeLevel > 0)
                        animationViewModel.addAnimFinance(roomNo, it)
                }
            }

            /**
             * 系统红包
             */
            override fun onLuckyMessage(data: IMTransInfo) {
                data.lucky?.let {
                    animationViewModel.addLuckyRedBag(roomNo, it)
                }
            }

            /**
             * 系统消息
             */
            override fun onWholeChannelMessage(data: IMTransInfo) {
                data.wholeChannelMessageDto?.let {
                    animationViewModel.addAnimStationBroadcast(roomNo, it)
                }
            }
        }
    }

    /**
     * This subscriber runs on the main thread, and it only receives events between onResume and
     * onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FullScreenEffectEvent) {
        animationViewModel.addAnimFullScreenEffect(roomNo, event.effect)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")
        // only the page at the current position listens to IM and shows animations
        viewModel.currentPosition.observe(viewLifecycleOwner, Observer {
            when (it == selfPosition) {
                true -> {
                    IMManager.addListener(imHandler)
                    requireView().findViewById<ConstraintLayout>(R.id.animOverlayDecor).setVisibility(View.VISIBLE)
                }
                else -> {
                    IMManager.removeListener(imHandler)
                    requireView().findViewById<ConstraintLayout>(R.id.animOverlayDecor).setVisibility(View.GONE)
                    // Leaving the page discards the cached video room info. Until roomInfo emits
                    // again while this page is visible, addRedBagDiamonds treats the video diamond
                    // count as 0.
                    roomItem = null
                }
            }
            // This flag is set after the listener and decor change. Every observer below checks it
            // and does nothing while it is false.
            visible = (it == selfPosition)
            // What was queued while the page was not current is handed to the observers below.
            if (visible) animationViewModel.run {
                // Assigning a LiveData its own value dispatches it again to active observers.
                // Items queued while this page was hidden therefore get displayed once it becomes
                // current.
                animVipLeft.value = animVipLeft.value
                animVip.value = animVip.value
                animFinance.value = animFinance.value
                animStationBroadcast.value = animStationBroadcast.value
                animBroadcasterRemind.value = animBroadcasterRemind.value
                luckyRedBag.value = luckyRedBag.value
            }
        })
        videoRoomViewModel.roomInfo.observe(viewLifecycleOwner, Observer t@{
            // Room info is cached only while the page is current, and only when the map has an
            // entry for this roomNo.
            if (!visible || it == null) return@t
            roomItem = it[roomNo] ?: return@t
        })
        audioRoomViewModel.roomInfo.observe(viewLifecycleOwner, Observer {
            if (!visible || it == null) return@Observer
            audioInfo = it[roomNo] ?: return@Observer
        })
        chatViewModel.inputState.observe(viewLifecycleOwner, Observer { inputting ->
            for (layout in animationViews) {
                // All joined-VIP layouts fade to fully transparent while the chat input is active
                // and return to opaque when it closes.
                layout.animate().alpha(if (inputting) 0f else 1f).start()
            }
        })

        viewModel.bottomMargin.observe(viewLifecycleOwner, Observer { margin ->
            logger.info("$this fix AnimBroadcasterRemind marginBottom $margin")
            requireView().findViewById<LiveAnimJoinedFinanceLayout>(R.id.animFinance).let {
                (it.findViewById<ConstraintLayout>(R.id.container).layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    // The finance container's bottom margin follows the bar margin one-to-one. For
                    // example, a margin of 40 px places it 40 px higher than a margin of 0.
                    setMargins(leftMargin, topMargin, rightMargin, dp(10) + dp(52) + margin)
                }
            }
            requireView().findViewById<LiveAnimBroadcasterRemindLayout>(R.id.animBroadcasterRemind).let {
                (it.findViewById<ConstraintLayout>(R.id.container).layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    // The layout uses dp(49) instead of dp(10), so the remind layer always sits
                    // dp(49) − dp(10) above the finance layer for the same margin.
                    setMargins(leftMargin, topMargin, rightMargin, dp(49) + dp(52) + margin)
                }
            }
        })
        animationViewModel.animVipLeft.observe(viewLifecycleOwner, Observer {
            if (!visible || it == null) return@Observer
            // Only the first queued item for this room is shown. The completion lambda removes
            // that exact item from the view model.
            it[roomNo]?.firstOrNull()?.let {
                requireView().findViewById<LiveAnimJoinedVipLeftLayout>(R.id.animVipLeft).display(it) {
                    animationViewModel.removeAnimVipLeft(roomNo, it)
                }
            }
        })
        animationViewModel.animVip.observe(viewLifecycleOwner, Observer {
            if (!visible || it == null) return@Observer
            it[roomNo]?.firstOrNull()?.let {
                requireView().findViewById<LiveAnimJoinedVipLayout>(R.id.animVip).display(it) {
                    animationViewModel.removeAnimVip(roomNo, it)
                }
            }
        })
        animationViewModel.animFinance.observe(viewLifecycleOwner, Observer {
            if (!visible || it == null) return@Observer
            it[roomNo]?.firstOrNull()?.let {
                requireView().findViewById<LiveAnimJoinedFinanceLayout>(R.id.animFinance).display(it) {
                    animationViewModel.removeAnimFinance(roomNo, it)
                }
            }
        })
        animationViewModel.animStationBroadcast.observe(viewLifecycleOwner, Observer {
            if (!visible || it == null) return@Observer
            it[roomNo]?.firstOrNull()?.let {
                requireView().findViewById<LiveAnimBroadcastLayout>(R.id.animStationBroadcast).display(it) {
                    animationViewModel.removeAnimStationBroadcast(roomNo, it)
                }
            }
        })
        animationViewModel.animBroadcasterRemind.observe(viewLifecycleOwner, Observer {
            if (!visible || it == null) return@Observer
            it[roomNo]?.firstOrNull()?.let {
                requireView().findViewById<LiveAnimBroadcasterRemindLayout>(R.id.animBroadcasterRemind).display(it) {
                    animationViewModel.removeAnimBroadcasterRemind(roomNo, it)
                }
            }
        })
        animationViewModel.luckyRedBag.observe(viewLifecycleOwner, Observer {
            if (!visible || it == null) return@Observer
            // The red bag entry for this room is passed as a whole rather than taking the first
            // element of a list. The click lambda receives the bag and whether the click was
            // automatic.
            it[roomNo]?.let {
                requireView().findViewById<LuckyLayout>(R.id.layLucky).display(it) { lucky, auto ->
                    analyticsReport("GrabRedPacClickCount")
                    LogUtils.log(this) {
                        "layLucky click $auto ${lucky.expired} ${lucky.active} $it"
                    }
                    // An expired bag is always removed, but the empty result dialog appears only
                    // for a manual click. An active bag is grabbed and removed after the result
                    // arrives. A bag that is neither expired nor active stays in place.
                    if (lucky.expired) {
                        if (!auto) showLuckyResult(LiveLuckyResultInfo(0, 0, 0))
                        animationViewModel.removeLuckyRedBag(roomNo, lucky)
                    } else if (lucky.active) {
                        // The fragment is passed as the first argument. The callback shows the
                        // result and then removes the bag.
                        animationViewModel.grabLuckyRedBag(this, roomNo, lucky.id) {
                            showLuckyResult(it)
                            animationViewModel.removeLuckyRedBag(roomNo, lucky)
                        }
                    }
                }
            }
        })
        // The station broadcast layout receives this room's numbers once, after all observers are
        // attached.
        requireView().findViewById<LiveAnimBroadcastLayout>(R.id.animStationBroadcast)
            .setPlayInfo(roomNo, roomId, roomOwnerId)
    }

    /**
     * This is false until currentPosition first emits, so no animation plays before the page is
     * known to be current.
     */
    private var visible = false
    private var roomItem: RoomMemberInfo? = null
    private var audioInfo: LiveMultiAudioInfo? = null

    /**
     * Each new count is the cached diamond number (0 when nothing is cached) plus the grabbed
     * gold. For example, 100 + 25 gives 125. Both the video and the audio view model are updated
     * for every successful grab.
     */
    private fun addRedBagDiamonds(info: LiveLuckyResultInfo) {
        videoRoomViewModel.updateSelfDiamond(
            roomNo,
            (roomItem?.liveItem?.diamondNum ?: 0) + info.redBagGold
        )
        audioRoomViewModel.updateDiamondNum(
            roomNo,
            (audioInfo?.roomInfo?.diamondNum ?: 0) + info.redBagGold
        )
    }

    private fun showLuckyResult(info: LiveLuckyResultInfo) {
        // A detached fragment has no context. In that case neither the dialog is shown nor the
        // diamonds are added.
        val context: Context = this.context ?: return
        // A status of 0 shows a zero-diamond dialog. A status of 1 reports success, shows the gold
        // and updates diamond counts. Any other status does nothing.
        if (info.status == 0) {
            LuckyResultDialog.Builder(context).apply {
                setDiamondCount(0)
            }.show()
        } else if (info.status == 1) {
            analyticsReport("GrabRedPacSuc")
            LuckyResultDialog.Builder(context).apply {
                setDiamondCount(info.redBagGold)
            }.show()
            addRedBagDiamonds(info)
        }
    }
}
