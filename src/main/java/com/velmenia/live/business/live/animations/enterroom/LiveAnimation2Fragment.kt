/*
 * Shows enter-room and station-broadcast animations for one page of a paged live-room screen,
 * acting only while the activity's LiveViewModel.currentPosition equals this fragment's position.
 * While active, the IM handler turns incoming messages into items queued in the activity-scoped
 * LiveAnimationViewModel, keyed by room number. Observers on those queues pass the first item for
 * this room to a layout and remove it in the callback given to display. Losing the position
 * unregisters the handler and hides the decor; destroying the view clears this room's queues and
 * cancels the view animations.
 */
package com.velmenia.live.business.live.animations.enterroom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.animations.broadcast.LiveAnimBroadcastLayout
import com.velmenia.live.business.live.animations.overlay.LiveAnimJoinedVipLeftLayout as LiveAnimEnterRoomSimpleLayout
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.multiaudio.im.LiveChatViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.live.video.animations.LiveAnimationViewModel
import app.live.DebugLogger
import com.velmenia.live.core.utils.getUser as currentUser
import com.velmenia.live.core.utils.fromJson2 as fromJson
import com.velmenia.live.data.been.IMTransInfo
import com.velmenia.live.data.been.JoinRoomBean
import app.live.BaseFragment
import app.live.ImTransAdapter as IMMessageHandler

class LiveAnimation2Fragment : BaseFragment() {

    companion object {

        /**
         * The keys written here must match the ones the lazy properties below read; roomNo is also
         * the key for every animation queue.
         */
        fun newInstance(position: Int, roomNo: Int, roomId: Int, roomOwnerId: Int) =
                LiveAnimation2Fragment().apply {
                    arguments = Bundle().apply {
                        putInt("position", position)
                        putInt("extra_room_no", roomNo)
                        putInt("extra_room_id", roomId)
                        putInt("extra_room_owner_id", roomOwnerId)
                    }
                }
    }

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    /**
     * Each view model comes from the activity, so it is shared with the other fragments of that
     * activity and outlives this fragment's view.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java)
    }
    private val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMultiAudioRoomViewModel::class.java)
    }
    private val chatViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveChatViewModel::class.java)
    }
    private val animationViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveAnimationViewModel::class.java)
    }

    /**
     * Needs arguments set by newInstance; otherwise the first access throws on the null assertion.
     */
    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }
    private val roomId by lazy { arguments!!.getInt("extra_room_id") }
    private val roomOwnerId by lazy { arguments!!.getInt("extra_room_owner_id") }

    private val selfPosition by lazy {
        arguments!!.getInt("position")
    }

    /**
     * The getter looks the views up again on each access, and requireView throws if no view
     * exists.
     */
    private val animationViews
        get() = arrayOf(requireView().findViewById<LiveAnimEnterRoomCenterLayout>(R.id.animEnterCenter),
                requireView().findViewById<LiveAnimEnterRoomSimpleLayout>(R.id.animEnterSimple))


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_live_animation2, container, false)

    override fun onDestroyView() {
        logger.v("$this onDestroyView")
        // The handler is removed before the queues are cleared so that it cannot add items for
        // this room afterwards.
        IMManager.removeListener(imHandler)
        animationViewModel.clearAnimations(roomNo)
        animationViews.forEach { it.animate().cancel() }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.v("$this onViewCreated")
        viewModel.currentPosition.observe(this, Observer {
            // For example, with selfPosition 2 and currentPosition 3, or currentPosition null, the
            // handler is unregistered, the decor is hidden and ready becomes false.
            if (it == null || it != selfPosition) {
                IMManager.removeListener(imHandler)
                requireView().findViewById<ConstraintLayout>(R.id.animationEnterRoomDecor).visibility = View.GONE
            } else {
                IMManager.addListener(imHandler)
                requireView().findViewById<ConstraintLayout>(R.id.animationEnterRoomDecor).visibility = View.VISIBLE
            }
            // The queue observers below check this flag. While it is false, items stay queued and
            // are not shown; once it turns true, the queues are handed to them again.
            ready = it != null && it == selfPosition
            // Setting each value to itself makes its observer run again, so items queued while
            // inactive start playing.
            if (ready) animationViewModel.run {
                animVipLeft.value = animVipLeft.value
                animVip.value = animVip.value
                animStationBroadcast.value = animStationBroadcast.value
            }
        })
        // While inputState is true, the two views fade to alpha 0, and they fade back to 1 when it
        // turns false; the broadcast layout is not in animationViews, so it keeps its alpha.
        chatViewModel.inputState.observe(this, Observer {
            animationViews.forEach { view ->
                view.animate().alpha(if (it) 0.0f else 1.0f).start()
            }
        })
        animationViewModel.animVipLeft.observe(this, Observer {
            // Only the head of this room's list is shown. It leaves the queue only when the layout
            // calls back.
            if (ready && it != null) it[roomNo]?.firstOrNull()?.let { first ->
                requireView().findViewById<LiveAnimEnterRoomSimpleLayout>(R.id.animEnterSimple).display(first) {
                    animationViewModel.removeAnimVipLeft(roomNo, first)
                }
            }
        })
        animationViewModel.animVip.observe(this, Observer {
            if (ready && it != null) it[roomNo]?.firstOrNull()?.let { first ->
                requireView().findViewById<LiveAnimEnterRoomCenterLayout>(R.id.animEnterCenter).display(first) {
                    animationViewModel.removeAnimVip(roomNo, first)
                }
            }
        })
        animationViewModel.animStationBroadcast.observe(this, Observer {
            if (ready && it != null) it[roomNo]?.firstOrNull()?.let { first ->
                requireView().findViewById<LiveAnimBroadcastLayout>(R.id.animStationBroadcast).display(first) {
                    animationViewModel.removeAnimStationBroadcast(roomNo, first)
                }
            }
        })
        // Gives the broadcast layout this room's number, id and owner id.
        requireView().findViewById<LiveAnimBroadcastLayout>(R.id.animStationBroadcast).setPlayInfo(roomNo, roomId, roomOwnerId)
    }

    private val imHandler by lazy {
        object : IMMessageHandler() {

            override fun onEnterRoom(data: IMTransInfo) {
                // Ignore remote enter messages about the current user
                if (!data.local && currentUser().id == data.user?.id) return
                data.content?.let { fromJson(it, JoinRoomBean.MountsDtoBean::class.java) }?.let {
                    logger.v("$this rtmImChatHandler onUserEnter $it")
                    // showStyle 1 goes to the simple layout queue and 2 or 3 to the centre queue.
                    // Any other style, null content or content that does not parse adds nothing.
                    when {
                        it.showStyle == 1 -> {
                            animationViewModel.addAnimVipLeft(roomNo, it)
                        }
                        it.showStyle == 2 || it.showStyle == 3 -> {
                            animationViewModel.addAnimVip(roomNo, it)
                        }
                    }
                }
            }

            override fun onWholeChannelMessage(data: IMTransInfo) {
                // Messages without a wholeChannelMessageDto are dropped.
                data.wholeChannelMessageDto?.let {
                    animationViewModel.addAnimStationBroadcast(roomNo, it)
                }
            }
        }
    }

    /**
     * Starts false, so nothing is shown until currentPosition first emits this fragment's
     * position.
     */
    private var ready = false
}
