/*
 * Shows a guide dialog in a live room that asks the viewer either to follow the broadcaster (type
 * 0) or to join the fans club (type 1), chosen by the "live_type" argument. It shares the
 * activity-scoped LiveRoomViewModel, observes its room map for this room number, keeps the latest
 * entry in currentRoom, loads the owner's picture and closes itself once the room reaches
 * LIVE_END. Taps act on currentRoom, so a follow tap before the first room update follows nobody.
 * Closing a type 0 dialog posts LiveGuideClosedEvent.
 */
package com.velmenia.live.business.live.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.FansClubDialogs
import app.live.ImageUtils
import app.live.LiveGuideClosedEvent
import app.live.RoomMemberInfo
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.RoomState
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.dialog_liveguidefans.*

class LiveGuideFollowDialogFragment: PureBaseDialogFragment(){

    companion object {

        /**
         * Both values go into the arguments bundle so a recreated fragment reads them back; a
         * liveType other than 0 or 1 keeps the layout's texts, and its send button only dismisses.
         */
        fun newInstance(liveType: Int, roomNo: Int): LiveGuideFollowDialogFragment{
            val fragment = LiveGuideFollowDialogFragment()
            val args = Bundle()
            args.putInt("extra_room_no", roomNo)
            args.putInt("live_type", liveType)
            fragment.arguments = args
            return fragment
        }
    }

    // Scoped to the activity, so this dialog reads and updates the same room data as other screens
    // of that activity.
    private val roomViewModel: LiveRoomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    // getInt returns 0 for a missing key, so the !! throws only when arguments itself is null.
    private val roomNo: Int by lazy { arguments?.getInt("extra_room_no")!! }
    // This is null only without arguments, in which case no branch below matches.
    private val type: Int? by lazy { arguments?.getInt("live_type", 0) }

    private var currentRoom: RoomMemberInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_liveguidefans, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        txt_liveguidefans_send.setOnClickListener(null)
        imageView_liveguidefans_cancel.setOnClickListener(null)
        // Only the follow guide reports its closing; the fans club guide posts nothing.
        when(type){
            //follow guide
            0->{
                postEvent(LiveGuideClosedEvent())
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        roomViewModel.roomInfo.observe(this, Observer<Map<Int, RoomMemberInfo>>{
            it?.get(roomNo)?.let{
                currentRoom = it
                // The image is still loaded after this dismiss; the state-loss variant avoids a
                // crash if the state is already saved.
                if (currentRoom?.state == RoomState.LIVE_END) {
                    dismissAllowingStateLoss()
                }
                imageView_liveguidefans_head.loadImage(ImageUtils.buildImageUrl(it.liveItem.roomOwnerProfilePicture, ImageUtils.dimenToPx(100)))

            }
        })
    }

    private fun initViews(){
        when(type){
            //follow guide
            0->{
                dialog_liveguidefans_title.text = getString(R.string.txt_live_guide_follow_tips)
                txt_liveguidefans_send.text = getString(R.string.letter_follow)
            }

            //fans club guide
            1->{
                dialog_liveguidefans_title.text = getString(R.string.txt_live_guide_join_fans_tips)
                txt_liveguidefans_send.text = getString(R.string.txt_calling_join_btn)
            }
        }
        // Whatever the branch does, the dialog closes after each send tap.
        txt_liveguidefans_send.setThrottleClickListener {
            when (type) {
                //follow guide
                0 -> {
                    analyticsReport("BroadcasterFollowCli")
                    currentRoom?.liveItem?.let{
                        roomViewModel.followAnchor(it.roomId, it.roomNo, it.roomOwnerId)
                    }
                }

                //fans club guide
                1 -> {
                    activity?.supportFragmentManager?.let {
                        // fansClubDto is passed as null if no room update has arrived yet.
                        FansClubDialogs.showFansClubDialog(roomNo, currentRoom?.liveItem?.fansClubDto, 2, it)
                    }
                }
            }
            dismissAllowingStateLoss()
        }
        imageView_liveguidefans_cancel.setThrottleClickListener {
            dismissAllowingStateLoss()
        }
    }
}
