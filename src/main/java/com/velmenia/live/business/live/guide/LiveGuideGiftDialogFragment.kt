/*
 * Shows one guide gift and lets the viewer send one unit of it to the room owner, first checking
 * the diamond balance. Three activity-scoped view models work together here: the guide view model
 * supplies the gift, the room view model supplies the member info and balance for the room number
 * in the arguments, and the gift view model does the send. The gift and liveItem fields are filled
 * only by the observers set up in initialViews, so a tap on send does nothing until both have
 * arrived.
 */
package com.velmenia.live.business.live.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.live.AnalyticsConstants
import app.live.GuideGiftDismissEvent
import app.live.ImageUtils
import app.live.RoomMemberInfo
import app.live.ZeroSuffixTrimmer
import app.live.GiftViewModel as LiveGuideViewModel
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.backpack.LiveGiftViewModel
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.RoomState
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.GiftListBean
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.dialog_liveguidegift.*
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

class LiveGuideGiftDialogFragment : PureBaseDialogFragment() {
    companion object {

        /**
         * Stores the room number under "extra_room_no", which roomNo reads back later.
         */
        fun newInstance(roomNo : Int): LiveGuideGiftDialogFragment {
            return LiveGuideGiftDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("extra_room_no", roomNo)
                }
            }
        }
    }

    /**
     * Scoped to the activity, so it is the same instance that other fragments of that activity
     * get.
     */
    private val liveGuideViewModel : LiveGuideViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveGuideViewModel::class.java)
    }

    private val giftViewModel: LiveGiftViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveGiftViewModel::class.java)
    }

    private val roomViewModel : LiveRoomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    /**
     * The !! throws a NullPointerException if the fragment has no arguments.
     */
    private val roomNo by lazy {
        arguments?.getInt("extra_room_no")!!
    }

    private var gift : GiftListBean? = null

    private var liveItem : RoomMemberInfo? = null

    /**
     * Requests the image at 80 converted to pixels and crops it to a circle; does nothing while
     * gift is null.
     */
    private fun bindGiftIcon() {
        gift?.let {
            imageView_liveguidegift_icon.loadImage(ImageUtils.buildImageUrl(it.giftImgUrl, ImageUtils.dimenToPx(80)), transform = Injection.circleCrop)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_liveguidegift, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Posted every time the view is destroyed, whether by cancel, a successful send or the end
        // of the live.
        postEvent(GuideGiftDismissEvent())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()
    }

    private fun initialViews() {
        txt_liveguidegift_send.setThrottleClickListener {
            // The balance check runs before the null checks, so with no gift loaded the cost is 0
            // and the check passes; the return below then stops the send.
            if (checkDiamondBalance(1)) {
                val gift = gift ?: return@setThrottleClickListener
                val receiverId =  liveItem?.liveItem?.roomOwnerId ?: return@setThrottleClickListener
                // On success the dialog closes and the room view model gets the diamond count from
                // the send result.
                giftViewModel.sendGift(this, 1,  gift, receiverId, roomNo, liveItem?.liveItem?.roomId ?: return@setThrottleClickListener) {
                    dismiss()
                    roomViewModel.updateSelfDiamond(roomNo, it.diamondNum)
                }
            }
        }
        imageView_liveguidegift_cancel.setThrottleClickListener {
            dismiss()
        }
        liveGuideViewModel.giftList.observe(this, Observer {
            gift = it
            bindGiftIcon()
        })
        roomViewModel.roomInfo.observe(this, Observer {
            // roomInfo is looked up by room number, so updates for other rooms are ignored.
            it?.get(roomNo)?.let { room->
                liveItem = room
                // toInt throws NumberFormatException if the trimmed text is not a plain integer.
                diamondBalance = ZeroSuffixTrimmer.trimZeroSuffix(room.liveItem.diamondNum.toString()).toInt()
                if (room.state == RoomState.LIVE_END) {
                    // Allows state loss because this observer can fire after the fragment's state
                    // has been saved.
                    dismissAllowingStateLoss()
                }
            }
        })
    }

    /**
     * Stays 0 until the first roomInfo update for this room, so any gift with a positive price
     * opens the payment dialog until then.
     */
    private var diamondBalance = 0


    private fun checkDiamondBalance(count: Int): Boolean {
        // For example, with a price of 10, a count of 1 and a balance of 5, the cost of 10 exceeds
        // 5, so the payment dialog opens and the method returns false; with a balance of 10 it
        // returns true.
        val cost = (gift?.giftPrice ?: 0) * count
        if (cost > diamondBalance) {
            analyticsReport("RechargePopup")
            AnalyticsConstants.rechargeSource = "FROM_GIFT_GUID"
            QuickPaymentDialogFragment.newInstance(roomNo).show(childFragmentManager)
            return false
        }
        return true
    }

}
