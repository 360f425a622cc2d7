/*
 * Hosts the gift, barrage, welcome, light, VIP and treasure-box animations for one page of a paged
 * live room. newInstance stores the page position and room ids in the arguments, and lazy
 * properties read them back. In onViewCreated the fragment observes the activity-scoped
 * LiveViewModel. When currentPosition equals this page's position, it registers imHandler with
 * IMManager and shows animationDecor; otherwise it unregisters, releases the controller and hides
 * the decor. Each IM callback passes its data to animationController on the UI thread, and the
 * controller is built at the end of onViewCreated.
 */
package com.velmenia.live.business.live.video.animations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.DebugLogger
import app.live.DelayedLoadFragment
import app.live.ImTransAdapter
import app.live.ImTransController
import app.live.RoomAnimationManager
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.animations.gifts.LiveAnimationFloatGiftFragment
import com.velmenia.live.business.live.animations.gifts.LiveAnimationFullScreenGiftFragment
import com.velmenia.live.business.live.animations.overlay.LiveAnimOverlayFragment
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.tasktreasure.LiveTreasureBoxAwardDialog
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.runOnUiThread as runOnUIThread
import com.velmenia.live.data.been.IMTransInfo
import kotlinx.android.synthetic.main.fragment_live_animation.*

class LiveAnimationFragment : DelayedLoadFragment() {

    companion object {

        /**
         * These keys must match the ones read by the lazy properties below; the position is later
         * compared with LiveViewModel.currentPosition to decide whether this page is active.
         */
        fun newInstance(position: Int, roomNo: Int, roomId: Int, roomOwnerId: Int): LiveAnimationFragment {
            return LiveAnimationFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                    putInt("extra_room_no", roomNo)
                    putInt("extra_room_id", roomId)
                    putInt("extra_room_owner_id", roomOwnerId)
                }
            }
        }
    }

    private val logger by lazy { DebugLogger(javaClass.simpleName, false) }

    // Scoping to requireActivity() gives every page fragment the same instance, so all pages
    // observe the same horizontalOffset, currentPosition and screenMode.
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }

    private val roomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }

    private val animationViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveAnimationViewModel::class.java)
    }

    // Throws if the fragment has no arguments bundle; a missing key reads as 0 rather than
    // failing.
    private val roomNo by lazy {
        arguments?.getInt("extra_room_no")!!
    }

    private val roomId by lazy {
        arguments?.getInt("extra_room_id")!!
    }

    private val roomOwnerId by lazy {
        arguments?.getInt("extra_room_owner_id")!!
    }

    private val selfPosition: Int by lazy { arguments?.getInt("position")!! }

    // Null until onViewCreated, so IM callbacks that arrive earlier are skipped by the safe calls.
    private var animationController: ImTransController? = null

    // True while this page is the currently shown one
    private var selected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.info("$this onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        logger.info("$this onCreateView")
        return inflater.inflate(R.layout.fragment_live_animation, container, false)
    }

    // Registered with IMManager only while this page is the current one; each callback runs its
    // work through runOnUIThread.
    private val imHandler = object: ImTransAdapter() {

        override fun onFansSendDanMu(data: IMTransInfo) {
            runOnUIThread {
                animationController?.forwardTransInfo(data)
            }
        }

        override fun onSendDanMu(data: IMTransInfo) {
            runOnUIThread {
                animationController?.forwardTransInfo(data)
            }
        }

        override fun onVipBuy(data: IMTransInfo) {
            runOnUIThread {
                // The type written into vipDto tells handleTransInfo a purchase from a recharge;
                // apply changes the incoming object itself before passing it on.
                animationController?.handleTransInfo(data.apply { vipDto?.type = "vipBuy" })
            }
        }

        override fun onLight(data: IMTransInfo) {
            runOnUIThread {
                animationController?.playLightEffect(context, this@LiveAnimationFragment)
            }
        }

        override fun onVipCharge(data: IMTransInfo) {
            runOnUIThread {
                animationController?.handleTransInfo(data.apply { vipDto?.type = "chargeVip" })
            }
        }

        override fun onReceiveLuckBox(data: IMTransInfo) {
            runOnUIThread {
                // The ordinary box is shown with isShowInRoom false; the super box below passes
                // true and flags its dialog as super.
                animationController?.showTreasureBox(data, isShowInRoom = false)
                // Only the winner gets the award dialog
                val winMemberId = data.boxDto?.winMemberId ?: return@runOnUIThread
                // The user id is widened to Long to compare with winMemberId; a null winner or
                // another user's win ends the block after the box animation.
                if (winMemberId != getUser().id.toLong()) return@runOnUIThread
                // Returns without a dialog if the fragment is detached by the time the posted
                // block runs.
                val context = this@LiveAnimationFragment.context ?: return@runOnUIThread
                val boxData = data.boxDto ?: return@runOnUIThread
                LiveTreasureBoxAwardDialog.Builder(context).apply {
                    setData(boxData)
                    show5()
                }
            }
        }

        override fun onEnterFansClub(data: IMTransInfo) {
            val userId = getUser().id
            // Checked before posting, so only the room owner sees fans joining the club.
            if (userId != roomOwnerId) return
            runOnUIThread {
                animationController?.onTransInfoReceived(data)
            }
        }

        override fun onReceiveSuperLuckBox(data: IMTransInfo) {
            runOnUIThread {
                animationController?.showTreasureBox(data, isShowInRoom = true)
                // Only the winner gets the award dialog
                val winMemberId = data.boxDto?.winMemberId ?: return@runOnUIThread
                if (winMemberId != getUser().id.toLong()) return@runOnUIThread
                val context = this@LiveAnimationFragment.context ?: return@runOnUIThread
                val boxData = data.boxDto ?: return@runOnUIThread
                LiveTreasureBoxAwardDialog.Builder(context).apply {
                    setData(boxData)
                    setSuperTreasure(true)
                    show5()
                }
            }
        }
    }

    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        // Unregistering before release keeps late callbacks from reaching a released controller;
        // the same pair also runs when the page is deselected, so both may run twice.
        IMManager.removeListener(imHandler)
        animationController?.release()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")

        viewModel.horizontalOffset.observe(viewLifecycleOwner, Observer<Int> {
            // Moves the decor against the pager offset, for example an offset of 120 gives
            // translationX -120f.
            animationDecor.translationX = -it.toFloat()
        })
        viewModel.currentPosition.observe(viewLifecycleOwner, Observer<Int> {
            // Kept so the screenMode observer can ignore pages that are not shown.
            selected = it != null && it == selfPosition
            // Only the shown page listens to IM events and displays animations
            if (it != null && it == selfPosition) {
                IMManager.addListener(imHandler)
                animationDecor.visibility = View.VISIBLE
            } else {
                IMManager.removeListener(imHandler)
                animationController?.release()
                animationDecor.visibility = View.GONE
            }
        })

        viewModel.screenMode.observe(viewLifecycleOwner, Observer<Int> {
            if (!selected) return@Observer
            // Only mode 0 shows the decor; null or any other mode hides it, and unselected pages
            // stay GONE whatever the mode.
            if (it != null && it == 0) {
                animationDecor.visibility = View.VISIBLE
            } else {
                animationDecor.visibility = View.GONE
            }
        })

        // After recreation the child fragment manager restores its children, so this check
        // prevents adding the three child fragments a second time; only the full-screen container
        // is checked.
        if (childFragmentManager.findFragmentById(R.id.fullScreenDecorContainer) == null) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.fullScreenDecorContainer, LiveAnimationFullScreenGiftFragment.newInstance(selfPosition, roomNo))
            transaction.add(R.id.floatGiftDecorContainer, LiveAnimationFloatGiftFragment.newInstance(selfPosition, roomNo))
            transaction.add(R.id.overlayDecorContainer, LiveAnimOverlayFragment.newInstance(selfPosition, roomNo, roomId, roomOwnerId))
            transaction.commit()
        }

        // A new controller is built on each view creation and bound to the views of this layout,
        // so it must be released in onDestroyView.
        animationController = ImTransController(RoomAnimationManager()).apply {
            playGiftAnimation(
                container = animationDecor,
                animGift = animGift,
                animBarrage = animBarrage,
                animWelcome = rel_user_info_root_view
            )
        }

        // Starts loading the lucky red bag data for this room once the view and controller exist.
        animationViewModel.loadLuckyRedBag(this, roomNo)
    }
}
