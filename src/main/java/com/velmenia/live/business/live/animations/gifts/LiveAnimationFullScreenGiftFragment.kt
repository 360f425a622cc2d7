/*
 * Plays full-screen Lottie gift effects for one room page, and only while that page's position is
 * the current one. When the shared position matches, the fragment registers its IM handler, shows
 * its decor layout and re-emits the activity-scoped effect queue. Type-1 gifts from IM events are
 * added to that per-room queue. The queue observer plays the gift chosen from this room's list and
 * removes it when playback ends or fails. A playing flag keeps the view to one effect at a time,
 * and onDestroyView cancels the effect and unregisters the handler.
 */
package com.velmenia.live.business.live.animations.gifts

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.multiaudio.im.LiveChatViewModel
import com.velmenia.live.business.live.video.animations.LiveAnimationViewModel
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.data.been.GiftListBean
import com.velmenia.live.data.been.IMTransInfo
import app.live.DebugLogger
import app.live.DelayedLoadFragment
import app.live.ImTransAdapter
import app.live.ListHelper
import androidx.lifecycle.Observer
import app.live.RoomMemberInfo
import androidx.lifecycle.ViewModelProviders

class LiveAnimationFullScreenGiftFragment: DelayedLoadFragment() {

    companion object Factory {
        /**
         * The position and room number go into the arguments, where the lazy roomNo and
         * selfPosition read them, so the fragment must be built through this factory or
         * arguments!! throws.
         */
        fun newInstance(position: Int, roomNo: Int): LiveAnimationFullScreenGiftFragment {
            return LiveAnimationFullScreenGiftFragment().apply {
                this.arguments = Bundle().apply {
                    this.putInt("position", position)
                    this.putInt("extra_room_no", roomNo)
                }
            }
        }
    }

    private val roomNo: Int by lazy { arguments!!.getInt("extra_room_no") }

    private val selfPosition: Int by lazy { arguments!!.getInt("position") }

    /**
     * These view models are scoped to the activity, so every page shares them; the effect queue in
     * animationViewModel is kept apart per room by its room-number key.
     */
    private val viewModel: LiveViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java)
    }

    private val roomViewModel: LiveRoomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    private val chatViewModel: LiveChatViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveChatViewModel::class.java)
    }

    private val animationViewModel: LiveAnimationViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveAnimationViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_animation_full_screen, container, false)
    }

    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        // The running effect is stopped before the view goes away, and the handler is removed so
        // this page stops queuing IM gifts.
        requireView().findViewById<LottieAnimationView>(R.id.fullScreenEffect).cancelAnimation()
        IMManager.removeListener(imHandler)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")
        // Each page compares the shared position with its own. For example, when the position
        // becomes 3, only the page with selfPosition 3 keeps a listener and stays visible.
        viewModel.currentPosition.observe(this, Observer {
            selected = it == selfPosition
            if (it != selfPosition) {
                IMManager.removeListener(imHandler)
                requireView().findViewById<ConstraintLayout>(R.id.animationFullScreenDecor).visibility = View.GONE
            } else {
                IMManager.addListener(imHandler)
                requireView().findViewById<ConstraintLayout>(R.id.animationFullScreenDecor).visibility = View.VISIBLE
                // Gifts queued while the page was not current are handed to the queue's observer.
                animationViewModel.animFullScreenEffect.run { value = value }
            }
        })
        // The unchecked cast takes this room's member info. A null map or a missing key leaves the
        // previous currentAnimation in place.
        roomViewModel.roomInfo.observe(this, Observer {
            (it as Map<Int, RoomMemberInfo>?)?.get(roomNo)?.apply {
                currentAnimation = this
            }
        })
        // While inputState is true the effect view fades to alpha 0, and it returns to 1 when
        // inputState is false.
        chatViewModel.inputState.observe(this, Observer {
            animationViews.forEach { v ->
                v.animate().alpha(if (it) { 0F } else { 1F }).start()
            }
        })
        // Nothing plays unless this page is selected and the map has a queue for roomNo with an
        // element that ListHelper.elementOrNull returns.
        animationViewModel.animFullScreenEffect.observe(this, Observer {
            val map = it as Map<Int, List<GiftListBean>>?
            if (selected && map != null) {
                val queue = map[roomNo]
                if (queue != null) {
                    val gift = ListHelper.elementOrNull(queue)
                    if (gift != null) {
                        playGift(gift) {
                            animationViewModel.removeAnimFullScreenEffect(roomNo, gift)
                        }
                    }
                }
            }
        })
    }

    private val logger by lazy { DebugLogger(this.javaClass.simpleName) }

    private val animationViews
        get() = arrayOf(requireView().findViewById<LottieAnimationView>(R.id.fullScreenEffect))

    /**
     * Set by the position observer and read by the queue observer as the gate for playback.
     */
    private var selected: Boolean = false

    private var currentAnimation: RoomMemberInfo? = null

    /**
     * If an effect is already playing, this returns without calling onFinished, so the gift stays
     * in the queue.
     */
    private fun playGift(bean: GiftListBean, onFinished: () -> Unit) {
        if (playing) {
            return
        }
        // A null or empty srcUrl plays nothing and calls onFinished at once, so that gift is
        // removed from the queue here.
        bean.srcUrl?.takeIf { it.isNotEmpty() }?.let { srcUrl ->
            requireView().findViewById<LottieAnimationView>(R.id.fullScreenEffect).apply {
                // On a load failure the error goes to the shared Lottie failure listener, the
                // playing flag is cleared and the gift is removed.
                this.setFailureListener {
                    Injection.silentlyLottieFailureListener.onResult(it)
                    playing = false
                    onFinished()
                }
                this.setAnimationFromUrl(srcUrl)
            }.apply {
                // Progress is reset so the new composition starts from its first frame.
                requireView().findViewById<LottieAnimationView>(R.id.fullScreenEffect).progress = 0F
                // Dropping the old listeners keeps the previous gift's end callback from removing
                // a gift again when this one ends.
                this.removeAllAnimatorListeners()
                this.addAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        playing = false
                        // The view is looked up through the nullable view, which may already be
                        // gone when the animation ends.
                        this@LiveAnimationFullScreenGiftFragment.view
                            ?.findViewById<LottieAnimationView>(R.id.fullScreenEffect)?.progress = 0F
                        onFinished()
                    }
                })
                // Set only after the end listener is attached, so the end or failure listener
                // clears it.
                playing = true
                this.playAnimation()
            }
        } ?: onFinished()
    }

    /**
     * True from playAnimation until the end listener or the failure listener runs.
     */
    private var playing = false

    private val imHandler by lazy { ImMessageHandler() }

    inner class ImMessageHandler: ImTransAdapter() {

        /**
         * This queues the gift under this fragment's roomNo without checking which room the
         * message names, and only when giftType is 1.
         */
        override fun onSendGift(data: IMTransInfo) {
            data.gift?.apply {
                if (this.giftType == 1) {
                    animationViewModel.addAnimFullScreenEffect(this@LiveAnimationFullScreenGiftFragment.roomNo, this)
                }
            }
        }

        /**
         * Only messages for this room are handled. Each receiver adds the gift again, so three
         * receivers queue it three times and an empty receiver list queues nothing.
         */
        override fun onGiftSent(data: IMTransInfo) {
            data.audioGiftSentInfo?.apply {
                if (this@LiveAnimationFullScreenGiftFragment.roomNo == roomNo) {
                    // One effect is queued per receiving member
                    for (info in receiveMemberListInfo) {
                        if (giftInfoCliDto.giftType == 1) {
                            animationViewModel.addAnimFullScreenEffect(
                                this@LiveAnimationFullScreenGiftFragment.roomNo, giftInfoCliDto)
                        }
                    }
                }
            }
        }
    }

}
