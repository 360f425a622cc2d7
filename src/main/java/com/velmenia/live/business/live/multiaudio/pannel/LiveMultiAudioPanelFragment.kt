/*
 * Runs the bottom control panel of one multi-person audio room page: a role button, a gift button,
 * a leave button and a float menu. Room number, owner id and page position come from the
 * arguments. Activity-scoped view models feed its state: room info enables the buttons, the seat
 * list decides whether leave shows, the current position shows or hides the panel, and the chat
 * input state fades it. Clicks and EventBus events open dialogs in the child fragment manager or
 * send requests through the multi-audio view model, and events arrive only between onResume and
 * onPause.
 */
package com.velmenia.live.business.live.multiaudio.pannel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.live.DebugLogger
import app.live.DelayedLoadFragment
import app.live.LiveFloatMenuEvent
import app.live.MultiAudioCancelAdminEvent
import app.live.MultiAudioCancelHostEvent
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.game.crazycar.GameCrazyCarDialogFragment
import com.velmenia.live.business.live.game.smashegg.SmashEggDialogFragment
import com.velmenia.live.business.live.game.zhuanpan.GameZpDialogFragment
import com.velmenia.live.business.live.guide.LiveGuideRechargeDialogFragment
import com.velmenia.live.business.live.multiaudio.LiveMultiAudioViewModel
import com.velmenia.live.business.live.multiaudio.backpack.LiveAudioBackpackDialogFragment
import com.velmenia.live.business.live.multiaudio.im.LiveChatViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.adminlist.LiveMultiAudioAdminListDialogFragment
import com.velmenia.live.business.live.tasktreasure.LiveTreasureBoxDialogFragment
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.LiveMultiAudioInfo
import com.velmenia.live.data.been.live.multiaudio.LiveSeatInfo
import com.velmenia.live.ui.activity.VipActivity
import kotlinx.android.synthetic.main.fragment_live_multi_audio_panel.*
import androidx.transition.TransitionManager
import androidx.lifecycle.ViewModelProviders
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveMultiAudioPanelFragment : DelayedLoadFragment() {

    private val logger by lazy {
        DebugLogger(javaClass.simpleName)
    }

    /**
     * Each view model is taken from requireActivity(), so it is shared with the activity's other
     * fragments; the room and seat data are maps, and each lookup uses roomNo.
     */
    private val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMultiAudioRoomViewModel::class.java)
    }

    private val multiAudioViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMultiAudioViewModel::class.java)
    }

    private val chatViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveChatViewModel::class.java)
    }

    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java)
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so the !! throws only when arguments itself is
     * null.
     */
    private val roomNo by lazy { arguments?.getInt("extra_room_no")!! }
    private val roomOwnerId by lazy { arguments?.getInt("extra_room_owner_id")!! }
    private val selfPosition by lazy { arguments?.getInt("position")!! }

    /**
     * Uses get() rather than a stored array, so each access reads the synthetic view references
     * afresh; it is only usable while the view exists.
     */
    private val funcMenuViews get() = run {
        arrayOf(
            role,
            gift,
            leave
        )
    }

    /**
     * These are the views faded while typing; leave is not among them and is hidden through its
     * visibility instead.
     */
    private val panels get() = run {
        arrayOf<View>(
            role,
            gift,
            layPanelFloatMenu
        )
    }

    /**
     * Stays null until roomInfo holds an entry for roomNo; the gift dialog then falls back to an
     * empty picture.
     */
    private var audioInfo: LiveMultiAudioInfo? = null
    /**
     * Written by the second roomSeatInfos observer; while null, gift clicks do nothing.
     */
    private var seats: List<LiveSeatInfo>? = null
    /**
     * inputting and selfSeated are written by different observers, and both observers apply the
     * same leave-visibility rule, so whichever changes last decides it.
     */
    private var inputting = false
    private var selfSeated = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_multi_audio_panel, container, false)
    }

    private fun setUpViews() {
        leave.run {
            setThrottleClickListener {
                multiAudioViewModel.requestOffLink(it.context, this@LiveMultiAudioPanelFragment, roomNo)
            }
        }

        gift.run {
            setThrottleClickListener {
                analyticsReport("GiftsCli")
                // The dialog needs the seat list, so it opens only once one has arrived.
                seats?.let {
                    LiveAudioBackpackDialogFragment.newInstance(
                        roomNo,
                        roomOwnerId,
                        audioInfo?.roomInfo?.roomOwnerProfilePicture ?: "",
                        it,
                        roomOwnerId
                    ).show(childFragmentManager)
                }
            }
        }

        role.run {
            setThrottleClickListener {
                LiveMultiAudioAdminListDialogFragment.newInstance(roomNo)
                    .show(childFragmentManager)
            }
        }

        // The buttons start disabled and are enabled only when room info for this room arrives.
        funcMenuViews.forEach {
            it.isEnabled = false
        }
    }

    /**
     * Listeners and running animations are dropped before super, while the synthetic view
     * references still resolve.
     */
    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        leave.setOnClickListener(null)
        gift.setOnClickListener(null)
        role.setOnClickListener(null)
        panels.forEach {
            it.animate().cancel()
        }
        layPanelFloatMenu.clearEntranceClicks()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveFloatMenuEvent) {
        // Keys not listed here are ignored.
        when(event.key) {
            "LIVE_EVENT_SLYDER_ADVENTURES" -> {
                GameZpDialogFragment.newInstance(roomNo).show(childFragmentManager)
            }
            "LIVE_EVENT_TREASURE_BOX" -> {
                LiveTreasureBoxDialogFragment.newInstance(roomOwnerId).show(childFragmentManager)
            }
            "LIVE_EVENT_DAY_RECHARGE" -> {
                val dialogFragment = LiveGuideRechargeDialogFragment.newInstance()
                dialogFragment.show(childFragmentManager)
            }
            "LIVE_EVENT_VIP" -> {
                // context is null once detached, and then the VIP screen is not started.
                context?.let { VipActivity.start(it) }
            }
            "LIVE_EVENT_CRAZY_CAR" -> {
                GameCrazyCarDialogFragment.newInstance(roomNo, 1).show(childFragmentManager)
            }
            "LIVE_EVENT_SMASH_EGG" -> {
                SmashEggDialogFragment.newInstance(roomNo).show(childFragmentManager)
            }
        }
    }

    /** The admin list's cancel buttons: the owner takes the role back. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MultiAudioCancelAdminEvent) {
        multiAudioViewModel.requestCancelAdmin(requireContext(), this, roomNo, event.memberId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MultiAudioCancelHostEvent) {
        multiAudioViewModel.requestCancelHost(requireContext(), this, roomNo, event.memberId)
    }

    /**
     * Unregistering here, paired with registering in onResume, keeps registration balanced and
     * stops dialogs from opening while the fragment is paused.
     */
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
        setUpViews()
        layPanelFloatMenu.displayVip()
        viewModel.horizontalOffset.observe(viewLifecycleOwner) {
            // Moves the panel opposite to the offset: an offset of 120 gives a translationX of
            // -120f.
            panelDecor.translationX = -(it.toFloat())
        }

        viewModel.layoutTransition.observe(viewLifecycleOwner) {
            TransitionManager.beginDelayedTransition(panelDecor, it)
        }

        // Entries for other rooms change nothing. After leaving the current position disables the
        // buttons, they are enabled again only by the next room-info emission that contains
        // roomNo.
        roomViewModel.roomInfo.observe(viewLifecycleOwner) {
            it?.let {
                it[roomNo]?.let {
                    audioInfo = it
                    funcMenuViews.forEach {
                        it.isEnabled = true
                    }
                }
            }
        }

        // This observer and the one at the end of this method both watch roomSeatInfos: this one
        // updates the leave button, and the later one keeps the list for the gift dialog.
        multiAudioViewModel.roomSeatInfos.observe(viewLifecycleOwner) {
            val seats = it?.get(roomNo)
            updateSeats(seats)
        }

        // The panel is only shown while its position is the current one
        viewModel.currentPosition.observe(viewLifecycleOwner) {
            // A null position counts as not current. Hiding the panel also disables the buttons.
            if (it == null || it != selfPosition) {
                panelDecor.visibility = View.GONE
                funcMenuViews.forEach {
                    it.isEnabled = false
                }
            } else {
                panelDecor.visibility = View.VISIBLE
            }
        }

        chatViewModel.inputState.observe(viewLifecycleOwner) {
            inputting = it
            // Only alpha changes, so visibility and enabled state stay as they were while faded.
            panels.forEach { view ->
                view.animate()
                    .alpha(if (it) 0f else 1f)
                    .start()
            }
            leave.run {
                visibility = if (!selfSeated || inputting) View.INVISIBLE else View.VISIBLE
            }
        }

        multiAudioViewModel.roomSeatInfos.observe(viewLifecycleOwner) {
            seats = it?.get(roomNo)
        }
    }

    private fun updateSeats(seats: List<LiveSeatInfo>?) {
        // The user is seated when any seat's memberId matches the current user's id; a null or
        // empty list gives false, which hides leave.
        selfSeated = seats?.any { it.memberId == getUser().id } == true
        leave.run {
            visibility = if (!selfSeated || inputting) View.INVISIBLE else View.VISIBLE
        }
    }

    companion object {

        /**
         * The keys written here are the ones the lazy fields read back.
         */
        fun newInstance(position: Int, roomNo: Int, roomOwnerId: Int): LiveMultiAudioPanelFragment {
            val args = Bundle()
            args.putInt("position", position)
            args.putInt("extra_room_no", roomNo)
            args.putInt("extra_room_owner_id", roomOwnerId)
            val fragment = LiveMultiAudioPanelFragment()
            fragment.arguments = args
            return fragment
        }

    }

}
