/*
 * Renders the end-of-broadcast overlay for one room page, identified by its pager position and
 * room number. It follows two activity-scoped LiveData sources. The current position decides
 * whether this page is selected, and the room-info map supplies the state of this page's room.
 * When the room reaches LIVE_END, the overlay is shown, local audio is muted, the stats are bound,
 * events are posted, dialogs are dismissed and the keyboard is closed. ENTER_DENIED finishes the
 * activity, and NORMAL hides the overlay again and unmutes.
 */
package com.velmenia.live.business.live.video.liveend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.live.DebugLogger
import app.live.DelayedLoadFragment
import app.live.ImageUtils
import app.live.LiveEndEvent
import app.live.RoomMemberInfo
import app.live.RtcEngineFacade
import app.live.SharedPrefsUtil
import app.live.SoftKeyBoardHideEvent
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.RoomState
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.extensions.closeKeyBoard
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.PureBaseDialogFragment
import app.live.NumberFormatter

/**
 * Argument keys written by newInstance and read back by the lazy roomNo and selfPosition
 * properties.
 */
private const val EXTRA_ROOM_NO = "extra_room_no"
private const val POSITION = "position"

/**
 * A fragment that sits above a live room page and takes over its screen once that room's broadcast
 * has ended.
 */
class LiveEndFragment : DelayedLoadFragment() {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }
    /**
     * Both view models are scoped to the activity, so every page in the same activity reads the
     * same current position and room-info map.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }
    private val roomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }

    /**
     * Bundle.getInt returns 0 for a missing key, so a fragment built without newInstance reads
     * room 0 and position 0 rather than failing; `!!` throws only when arguments is null.
     */
    private val roomNo by lazy { arguments?.getInt(EXTRA_ROOM_NO)!! }
    private val selfPosition by lazy { arguments?.getInt(POSITION)!! }

    /**
     * Set by the currentPosition observer and checked by the roomInfo observer, so room updates
     * are ignored while another page is showing.
     */
    private var isSelected: Boolean = false
    /**
     * The latest info for this page's room, kept so the follow click can read the room id and
     * owner without consulting the map again.
     */
    private var roomInfo: RoomMemberInfo? = null

    /**
     * Looks the views up on each access, so it must be read only while the fragment's view
     * exists.
     */
    private val infoViews get() = run {
        // The six views that the placeholder branch of bindRoomInfo hides together, using
        // invisible so that their layout space is kept.
        arrayOf<View>(
            requireView().findViewById(R.id.imgv_pic),
            requireView().findViewById(R.id.tv_user_name),
            requireView().findViewById(R.id.tv_time),
            requireView().findViewById(R.id.ll_end_1),
            requireView().findViewById(R.id.ll_end_2),
            requireView().findViewById(R.id.tv_follow)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_end, container, false)
    }

    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        // Clears the listeners on the follow button, the back button and the decor before
        // super.onDestroyView runs.
        requireView().findViewById<TextView>(R.id.tv_follow).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.tv_back).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.liveEndDecor).setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")

        requireView().findViewById<ConstraintLayout>(R.id.liveEndDecor).setThrottleClickListener {
            // no-op: the decor only intercepts clicks
        }

        // Does nothing until a room update has stored roomInfo, because the follow request needs
        // the room id and owner id from liveItem.
        requireView().findViewById<TextView>(R.id.tv_follow).setThrottleClickListener {
            analyticsReport("BroadcasterFollowCli")
            roomInfo?.liveItem?.let {
                roomViewModel.followAnchor(it.roomId, roomNo, it.roomOwnerId)
            }
        }

        // Both the back button and the close button on the super layout mark the user as an
        // audience member and finish the whole activity.
        requireView().findViewById<TextView>(R.id.tv_back).setThrottleClickListener {
            SharedPrefsUtil.getInstance().markAudience()
            activity?.finish()
        }

        requireView().findViewById<ImageView>(R.id.imgCloseSuper).setThrottleClickListener {
            SharedPrefsUtil.getInstance().markAudience()
            activity?.finish()
        }

        // Observed before the room updates, so an update stored before this page was added (the
        // join's answer can come first) is read with the page's selection already known.
        viewModel.currentPosition.observe(viewLifecycleOwner) {
            // With selfPosition 3, a current position of 3 selects the page, while null or 2
            // deselects it and hides follow. This observer only hides follow; bindRoomInfo decides
            // whether it is shown.
            isSelected = it != null && it == selfPosition
            if (it == null || it != selfPosition) {
                requireView().findViewById<TextView>(R.id.tv_follow).isVisible = false
            }
        }

        // A null map, a map without an entry for roomNo, or an update arriving while unselected
        // leaves the page and the stored roomInfo unchanged.
        roomViewModel.roomInfo.observe(viewLifecycleOwner) { map ->
            if (isSelected && map != null) {
                map[roomNo]?.let { roomMemberInfo ->
                    roomInfo = roomMemberInfo

                    if (roomInfo?.state == RoomState.LIVE_END) {
                        requireView().findViewById<ConstraintLayout>(R.id.liveEndDecor).isVisible = true
                        RtcEngineFacade.setLocalMuted(true)
                        // The engine is restarted only when the signed-in user owns the ended
                        // room. Every other viewer just stays muted.
                        if (getUser().id == roomMemberInfo.liveItem.roomOwnerId) {
                            RtcEngineFacade.startEngine()
                        }
                        bindRoomInfo(roomMemberInfo)
                        // Other listeners learn which room ended, and a keyboard-hide event is
                        // posted alongside the direct closeKeyBoard call below.
                        postEvent(LiveEndEvent(roomNo))
                        postEvent(SoftKeyBoardHideEvent(0))

                        hideAllDialogFragments()

                        activity?.let { activity ->
                            activity.closeKeyBoard()
                        }
                    } else if (roomInfo?.state == RoomState.ENTER_DENIED) {
                        roomInfo?.stateTip?.let {
                            logDebug(it)
                        }
                        // Any state tip is only logged, and the activity then closes without
                        // showing the overlay.
                        activity?.finish()
                    } else if (roomInfo?.state == RoomState.NORMAL) {
                        // NORMAL undoes the visibility and mute changes made by LIVE_END; any
                        // other state leaves the page as it is.
                        requireView().findViewById<ConstraintLayout>(R.id.liveEndDecor).isVisible = false
                        RtcEngineFacade.setLocalMuted(false)
                    }
                    Unit
                }
            }
            Unit
        }
    }

    private fun hideAllDialogFragments() {
        // Scans only the activity's top-level fragments here and leaves the nested levels to
        // hideDialogFragmentsIn.
        logger.info("$this hideAllDialogFragment ${activity?.supportFragmentManager?.fragments?.size}")
        activity?.supportFragmentManager?.fragments?.forEach { fragment ->
            if (fragment is PureBaseDialogFragment) {
                logger.info("$this hideAllDialogFragment $fragment")
                // dismissAllowingStateLoss lets the dismissal go through even after the activity's
                // state has been saved, at the cost of that change possibly being lost on restore.
                fragment.dismissAllowingStateLoss()
            } else {
                hideDialogFragmentsIn(fragment)
            }
        }
    }

    /**
     * Depth-first walk of child fragment managers. The walk descends only into fragments that are
     * not PureBaseDialogFragment, so a dialog's own children are never searched.
     */
    private fun hideDialogFragmentsIn(fragment: Fragment) {
        val fragmentManager = fragment.childFragmentManager
        fragmentManager.fragments.forEach { f ->
            if (f is PureBaseDialogFragment) {
                logger.info("$this hideAllDialogFragment $f")
                f.dismissAllowingStateLoss()
            } else {
                hideDialogFragmentsIn(f)
            }
        }
    }

    /**
     * Chooses one of three layouts: the super layout when stopReason is 1, the normal layout with
     * owner info blanked, or the normal layout filled with owner details and stats.
     */
    private fun bindRoomInfo(roomInfo: RoomMemberInfo) {
        val liveEndInfo = roomInfo.liveEndInfo
        if (liveEndInfo != null && liveEndInfo.stopReason == 1) {
            requireView().findViewById<ConstraintLayout>(R.id.layoutLiveEndNormalView).isVisible = false
            requireView().findViewById<ConstraintLayout>(R.id.layoutLiveEndSuperView).isVisible = true

            // With stopReason 1, a null or empty duration hides the time line, and any other value
            // such as "01:20" is shown as given.
            if (liveEndInfo.duration.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_time_super).isVisible = false
            } else {
                requireView().findViewById<TextView>(R.id.tv_time_super).isVisible = true
                requireView().findViewById<TextView>(R.id.tv_time_super).text = liveEndInfo.duration
            }

            return
        }

        // Applies only when both conditions hold: for example, roomNo 0 with no profile picture. A
        // positive roomNo or any picture falls through to the full binding.
        if (roomInfo.liveItem.roomNo <= 0 && roomInfo.liveItem.roomOwnerProfilePicture.isNullOrEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.layoutLiveEndNormalView).isVisible = true
            requireView().findViewById<ConstraintLayout>(R.id.layoutLiveEndSuperView).isVisible = false
            infoViews.forEach {
                it.isInvisible = true
            }
            return
        }
        requireView().findViewById<ConstraintLayout>(R.id.layoutLiveEndNormalView).isVisible = true
        requireView().findViewById<ConstraintLayout>(R.id.layoutLiveEndSuperView).isVisible = false
        requireView().findViewById<RoundedImageView>(R.id.imgv_pic).isVisible = true
        requireView().findViewById<TextView>(R.id.tv_user_name).isVisible = true
        // The picture URL is requested at 84dp converted to pixels, matching the avatar size.
        requireView().findViewById<RoundedImageView>(R.id.imgv_pic).loadImage(
            ImageUtils.buildImageUrl(
                roomInfo.liveItem.roomOwnerProfilePicture,
                dp2px(84)
            )
        )
        requireView().findViewById<TextView>(R.id.tv_user_name).text =
            roomInfo.liveItem.roomOwnerNickName
        // Example: with end info present, isFollowMember 0, and a viewer who is not the owner, the
        // stats lines are shown and follow becomes visible; isFollowMember 1 or an owner viewer
        // hides follow.
        liveEndInfo?.let { bean ->
            requireView().findViewById<TextView>(R.id.tv_time).isVisible = true
            requireView().findViewById<LinearLayout>(R.id.ll_end_1).isVisible = true
            requireView().findViewById<LinearLayout>(R.id.ll_end_2).isVisible = true
            requireView().findViewById<TextView>(R.id.tv_time).text = bean.duration
            requireView().findViewById<TextView>(R.id.tv_total_viewers).text =
                NumberFormatter.formatCount(bean.propelNumber).toString()
            requireView().findViewById<TextView>(R.id.tv_new_fans).text =
                NumberFormatter.formatCount(bean.incFollowNum).toString()
            requireView().findViewById<TextView>(R.id.tv_new_beans).text =
                NumberFormatter.formatCount(bean.income).toString()
            requireView().findViewById<TextView>(R.id.tv_follow).isVisible =
                roomInfo.liveItem.isFollowMember != 1 && getUser().id != roomInfo.liveItem.roomOwnerId
        } ?: run {
            requireView().findViewById<TextView>(R.id.tv_time).isVisible = false
            requireView().findViewById<LinearLayout>(R.id.ll_end_1).isVisible = false
            requireView().findViewById<LinearLayout>(R.id.ll_end_2).isVisible = false
            requireView().findViewById<TextView>(R.id.tv_follow).isVisible = false
        }
    }

    companion object {
        /**
         * The only place that writes both arguments, so any fragment created here has a real room
         * number and position for the lazy properties to read.
         */
        fun newInstance(position: Int, roomNo: Int): LiveEndFragment {
            return LiveEndFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_ROOM_NO, roomNo)
                    putInt(POSITION, position)
                }
            }
        }
    }
}
