/*
 * Shows floating gift entries for one room page of a paged live screen. Gift events reach the IM
 * listener, are turned into IMTransInfo entries and are added to LiveFloatGiftAdapter, which feeds
 * a bottom-up vertical FloatGiftRecyclerView. LiveViewModel.currentPosition decides whether this
 * page is the current one, and the listener is registered only while it is.
 * LiveRoomViewModel.roomInfo supplies the room owner name used as the receiver of plain gift
 * events. Destroying the view removes the listener and cancels the adapter's release task and all
 * animators.
 */
package com.velmenia.live.business.live.animations.gifts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.AnimatorManager
import app.live.DebugLogger
import app.live.DelayedLoadFragment
import app.live.FloatGiftItemAnimator
import app.live.ImTransAdapter
import app.live.RoomMemberInfo
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.animations.gifts.float_.FloatGiftRecyclerView
import com.velmenia.live.business.live.animations.gifts.float_.LiveFloatGiftAdapter
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.core.utils.runOnUiThread
import com.velmenia.live.data.been.IMTransInfo
import com.velmenia.live.data.been.IMUserInfo

class LiveAnimationFloatGiftFragment : DelayedLoadFragment() {
    private val viewModel: LiveViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }

    /**
     * Read from the key set in newInstance; creating the fragment without arguments makes this
     * throw on first access.
     */
    private val roomNo: Int by lazy { arguments!!.getInt("extra_room_no") }

    private val roomViewModel: LiveRoomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }

    private val selfPosition by lazy { arguments!!.getInt("position") }

    private val adapter by lazy { LiveFloatGiftAdapter() }

    /**
     * Holds this room's entry from roomInfo; until one arrives, onSendGift drops every gift.
     */
    private var floatGift: RoomMemberInfo? = null

    private var selected = false

    private val imHandler by lazy {
        object : ImTransAdapter() {
            override fun onSendGift(data: IMTransInfo) {
                // Both the gift and the sender must be present, otherwise the event is ignored.
                val giftListBean = data.gift ?: return
                val imUserInfo = data.user ?: return
                runOnUiThread {
                    val broadCaster = floatGift ?: return@runOnUiThread
                    // The receiver is always shown as the room owner, named from the stored room
                    // info.
                    adapter.addGift(IMTransInfo(gift = giftListBean, user = imUserInfo, giftReceivedUser = IMUserInfo(nickName = broadCaster.liveItem.roomOwnerNickName)))
                }
            }

            override fun onGiftSent(data: IMTransInfo) {
                val audioGiftSentInfo = data.audioGiftSentInfo ?: return
                runOnUiThread {
                    // Events for other rooms are skipped; for a matching room, three receivers
                    // yield three entries, each with its own copy of the gift info.
                    if (roomNo != audioGiftSentInfo.roomNo) return@runOnUiThread
                    for (item in audioGiftSentInfo.receiveMemberListInfo) {
                        adapter.addGift(IMTransInfo(gift = audioGiftSentInfo.giftInfoCliDto.copy(), user = audioGiftSentInfo.giveMemberInfo, giftReceivedUser = item))

                    }
                }
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_live_animation_float_gift, container, false)

    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        // Unregisters so gift events stop reaching this adapter once its view is gone.
        IMManager.removeListener(imHandler)
        adapter.cancelReleaseTask()
        AnimatorManager.cancelAll()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")

        requireView().findViewById<FloatGiftRecyclerView>(R.id.floatGifts).apply {
            // Reverse layout stacks items from the bottom, so newer entries appear at the lower
            // end.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
            itemAnimator = FloatGiftItemAnimator()
            adapter = this@LiveAnimationFloatGiftFragment.adapter
            isEnabled = false
            (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                verticalBias = 0.35f
            }
        }

        // Only the page at the selected position listens for gift events and shows its decor
        viewModel.currentPosition.observe(this, Observer {
            selected = it == selfPosition
            // Every position change re-registers or removes the listener, so switching pages keeps
            // at most one current page listening.
            if (it != selfPosition) {
                IMManager.removeListener(imHandler)
                requireView().findViewById<ConstraintLayout>(R.id.animationFloatGiftDecor).visibility = View.GONE
            } else {
                IMManager.addListener(imHandler)
                requireView().findViewById<ConstraintLayout>(R.id.animationFloatGiftDecor).visibility = View.VISIBLE
            }
        })
        roomViewModel.roomInfo.observe(this, Observer {
            // Keeps the previous room info when the map is null or has no entry for roomNo.
            it?.get(roomNo)?.apply {
                floatGift = this
            }
        })
    }


    private val logger by lazy {
        DebugLogger(javaClass.simpleName)
    }

    companion object {
        /**
         * The only place the position and room number arguments are set, so the fragment must be
         * built here.
         */
        fun newInstance(position: Int, roomNo: Int) = LiveAnimationFloatGiftFragment().apply {
            arguments = Bundle().also {
                it.putInt("position", position)
                it.putInt("extra_room_no", roomNo)
            }
        }
    }
}
