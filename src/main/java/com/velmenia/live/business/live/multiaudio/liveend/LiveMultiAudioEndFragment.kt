/*
 * Shows the end-of-broadcast screen for one multi-audio room page and reacts to that room's state
 * only while its page is the current one. It reads its room number and page position from the
 * arguments and shares two activity-scoped view models. The position observer sets `selected`, and
 * the room-info observer acts only when that flag is true. LIVE_END shows the overlay, mutes
 * audio, posts events, renders the end view and dismisses dialogs. ENTER_DENIED finishes the
 * activity, and NORMAL hides the overlay and unmutes.
 */
package com.velmenia.live.business.live.multiaudio.liveend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.RoomState
import app.live.DebugLogger
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.extensions.closeKeyBoard
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.LiveMultiAudioInfo
import com.velmenia.live.ui.PureBaseDialogFragment

import app.live.DelayedLoadFragment
import app.live.ImageUtils
import app.live.LiveEndEvent
import app.live.RtcEngineFacade
import app.live.SoftKeyBoardHideEvent

class LiveMultiAudioEndFragment : DelayedLoadFragment() {

    companion object {

        /**
         * The bundle keys written here must match the keys that `roomNo` and `selfPosition` read
         * back later.
         */
        fun newInstance(position: Int, roomNo: Int): LiveMultiAudioEndFragment {
            val fragment = LiveMultiAudioEndFragment()
            val bundle = Bundle()
            bundle.putInt("extra_room_no", roomNo)
            bundle.putInt("position", position)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    /**
     * Both view models are obtained from the activity, so every fragment of that activity gets the
     * same instances.
     */
    private val viewModel: LiveViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java)
    }
    private val roomViewModel: LiveMultiAudioRoomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMultiAudioRoomViewModel::class.java)
    }
    /**
     * `getInt` returns 0 for a missing key, so `!!` throws only when the arguments bundle itself
     * is null; the value is read on first use.
     */
    private val roomNo: Int by lazy { arguments?.getInt("extra_room_no")!! }
    private val selfPosition: Int by lazy { arguments?.getInt("position")!! }
    /**
     * Looked up from the current view on each use.
     */
    private val infoViews get() = run {
        // These are the owner details that `renderLiveEnd` hides as a group when the room has
        // neither a positive room number nor a profile picture.
        arrayOf<View>(
                requireView().findViewById(R.id.imgv_pic),
                requireView().findViewById(R.id.tv_user_name),
                requireView().findViewById(R.id.tv_time),
                requireView().findViewById(R.id.ll_end_1),
                requireView().findViewById(R.id.ll_end_2),
                requireView().findViewById(R.id.tv_follow)
        )
    }

    /**
     * This starts false, so room updates are ignored until `currentPosition` emits a value equal
     * to `selfPosition`.
     */
    private var selected: Boolean = false
    /**
     * Holds the latest info for this room number and is read by the follow click; while it is
     * null, tapping follow does nothing.
     */
    private var liveInfo: LiveMultiAudioInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_live_end, container, false)

    /**
     * Listeners are cleared before `super.onDestroyView()` because `requireView()` still returns
     * the view at that point.
     */
    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        requireView().findViewById<TextView>(R.id.tv_follow).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.tv_back).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.liveEndDecor).setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")
        requireView().findViewById<LinearLayout>(R.id.ll_end_1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_end_2).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_time).visibility = View.GONE
        // The empty listener makes the overlay swallow taps, so views underneath cannot be clicked
        // while it is visible.
        requireView().findViewById<ConstraintLayout>(R.id.liveEndDecor).setThrottleClickListener {
            // consumes clicks so they don't reach the views below
        }
        requireView().findViewById<TextView>(R.id.tv_follow).setThrottleClickListener {
            analyticsReport("BroadcasterFollowCli")
            // Follows only once room info has arrived, using its room ID, this fragment's room
            // number and the owner ID.
            liveInfo?.roomInfo?.let {
                roomViewModel.followUser(it.roomId, roomNo, it.roomOwnerId)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_back).setThrottleClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.imgCloseSuper).setThrottleClickListener {
            activity?.finish()
        }
        // Null or empty data and updates for an unselected page are skipped, and nothing happens
        // when the entry at `roomNo` is null.
        roomViewModel.roomInfo.observe(viewLifecycleOwner, Observer {
            if (selected && !it.isNullOrEmpty()) {
                it[roomNo]?.also { info ->
                    liveInfo = info
                    // The order is: show the overlay, mute the engine, post the end and
                    // keyboard-hide events, render the view, dismiss dialogs, then close the
                    // keyboard.
                    if (info.state == RoomState.LIVE_END) {
                        requireView().findViewById<ConstraintLayout>(R.id.liveEndDecor).visibility = View.VISIBLE
                        RtcEngineFacade.setMuted(true)
                        postEvent(LiveEndEvent(roomNo))
                        postEvent(SoftKeyBoardHideEvent(0))
                        renderLiveEnd(info)
                        dismissAllDialogs()
                        activity?.closeKeyBoard()
                    } else if(info.state == RoomState.ENTER_DENIED) {
                        info.stateTip?.let { logDebug(it) }
                        activity?.finish()
                    } else if (info.state == RoomState.NORMAL) {
                        requireView().findViewById<ConstraintLayout>(R.id.liveEndDecor).visibility = View.GONE
                        RtcEngineFacade.setMuted(false)
                    }
                }
            }
        })
        //judge room is selected for self or not
        viewModel.currentPosition.observe(viewLifecycleOwner, Observer {
            // A null or different position gives false, so one page at a time handles room
            // updates.
            selected = it == selfPosition
            // No line in this class makes the follow button visible again after it is hidden here.
            if (it == null || it != selfPosition) {
                requireView().findViewById<TextView>(R.id.tv_follow).visibility = View.GONE
            }
        })

    }

    /**
     * Walks the activity's top-level fragments. Dialogs are dismissed with state loss allowed, so
     * this also works after the state has been saved. Any other fragment is searched through its
     * children.
     */
    private fun dismissAllDialogs() {
        logger.info("$this hideAllDialogFragment ${activity?.supportFragmentManager?.fragments?.size}")
        activity?.supportFragmentManager?.fragments?.forEach {
            if (it is PureBaseDialogFragment) {
                logger.info("$this hideAllDialogFragment $it")
                it.dismissAllowingStateLoss()
            } else {
                hideDialogsIn(it)
            }
        }
    }

    /**
     * Recurses through nested child fragment managers, so a dialog at any depth below a non-dialog
     * fragment is found. The children of a dialog are not searched.
     */
    private fun hideDialogsIn(holder: Fragment) {
        holder.childFragmentManager.fragments.forEach { child ->
            if (child is PureBaseDialogFragment) {
                logger.info("$this hideAllDialogFragment $child")
                child.dismissAllowingStateLoss()
            } else {
                hideDialogsIn(child)
            }
        }
    }

    /**
     * A stop reason of 1 selects the super layout; any other value, or missing end info, uses the
     * normal layout.
     */
    private fun renderLiveEnd(info: LiveMultiAudioInfo) {
        if (info.endInfo?.stopReason == 1) {
            requireView().findViewById<ConstraintLayout>(R.id.layoutLiveEndNormalView).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layoutLiveEndSuperView).visibility = View.VISIBLE
            // The duration text is shown only when it is non-empty, otherwise its view is removed.
            if (info.endInfo?.duration.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_time_super).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_time_super).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_time_super).text = info.endInfo?.duration
            }
        } else {
            // `?:` binds tighter than `<=`, so a missing room info counts as room number 0. For
            // example, null room info with a null picture gives 0 <= 0 and an empty picture, so
            // the info views are hidden.
            if (info.roomInfo?.roomNo ?: 0  <= 0 && info.roomInfo?.roomOwnerProfilePicture.isNullOrEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.layoutLiveEndNormalView).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.layoutLiveEndSuperView).visibility = View.GONE
                infoViews.forEach {
                    // INVISIBLE keeps the space these views take, so the rest of the layout does
                    // not move.
                    it.visibility = View.INVISIBLE
                }
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.layoutLiveEndNormalView).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.layoutLiveEndSuperView).visibility = View.GONE
                // The image URL is built for a size of 84dp converted to pixels.
                requireView().findViewById<RoundedImageView>(R.id.imgv_pic).loadImage(ImageUtils.buildImageUrl(info.roomInfo?.roomOwnerProfilePicture, dp2px(84)))
                requireView().findViewById<TextView>(R.id.tv_user_name).text = info.roomInfo?.roomOwnerNickName
                // Even when the owner is shown, the time, both end rows and the follow button stay
                // hidden.
                requireView().findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_end_1).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_end_2).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_follow).visibility = View.GONE
            }
        }
    }

}
