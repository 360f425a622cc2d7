/*
 * Hosts the gift, barrage and overlay animations for one page of the multi-audio room, identified
 * by its position, and shows them only while that page is current. Activity-scoped view models
 * supply the current position and a horizontal offset. On each position change the fragment either
 * releases its ImTransController, drops its IM listener and hides the decor, or ensures a
 * controller exists, registers the listener and shows the decor. IM events reach the controller
 * only through imListener, and onDestroyView unregisters and releases both.
 */
package com.velmenia.live.business.live.multiaudio.animations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.DebugLogger
import app.live.DelayedLoadFragment
import app.live.ImTransAdapter
import app.live.ImTransController
import app.live.RoomAnimationManager
import com.airbnb.lottie.LottieAnimationView
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.animations.gifts.LiveAnimationFloatGiftFragment
import com.velmenia.live.business.live.animations.gifts.LiveAnimationFullScreenGiftFragment
import com.velmenia.live.business.live.animations.overlay.LiveAnimOverlayFragment
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.live.video.animations.LiveAnimationViewModel
import com.velmenia.live.data.been.IMTransInfo

class LiveMultiAudioAnimationFragment : DelayedLoadFragment() {

    companion object {
        /**
         * The three values go into arguments under the keys the lazy properties below read. A
         * fragment built without these arguments fails on first access through arguments!!.
         */
        fun newInstance(
            position: Int,
            roomNo: Int,
            roomCreatorId: Int
        ): LiveMultiAudioAnimationFragment {

            return LiveMultiAudioAnimationFragment().apply {
                arguments = Bundle().also {
                    it.putInt("position", position)
                    it.putInt("extra_room_no", roomNo)
                    it.putInt("extra_room_owner_id", roomCreatorId)
                }
            }
        }
    }

    private val logger by lazy {
        DebugLogger(javaClass.simpleName)
    }

    private val selfPosition by lazy {
        arguments!!.getInt("position")
    }

    private val roomNo by lazy {
        arguments!!.getInt("extra_room_no")
    }

    private val roomOwnerId by lazy {
        arguments!!.getInt("extra_room_owner_id")
    }

    /**
     * Scoped to the activity, so every instance of this fragment shares the same LiveViewModel;
     * the two view models below are shared the same way.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java)
    }

    private val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMultiAudioRoomViewModel::class.java)
    }

    private val animationViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveAnimationViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_multi_audio_animation, container, false)
    }

    /**
     * Holds the controller that imListener feeds; it is null while this page is not current.
     */
    private var animationController: ImTransController? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")

        // Shifts the decor by the negative of the offset; for example, an offset of 120 sets
        // translationX to -120f.
        viewModel.horizontalOffset.observe(this, Observer {

            val decor = requireView().findViewById<ConstraintLayout>(R.id.animationDecor)

            decor.translationX = -it.toFloat()
        })
        // only the fragment of the current seat listens to IM events and shows animations
        viewModel.currentPosition.observe(this, Observer {
            // A null position is treated like any other page's position.
            if (it == null || it != selfPosition) {
                IMManager.removeListener(imListener)
                animationController?.release()
                animationController = null
                val decor = requireView().findViewById<ConstraintLayout>(R.id.animationDecor)
                decor.visibility = View.GONE

            } else {
                // Reuses the controller set at the end of onViewCreated or by an earlier pass, so
                // a repeated value for this page does not create a second controller.
                if (animationController == null) {
                    animationController = createAnimationController()
                }
                IMManager.addListener(imListener)
                val decor = requireView().findViewById<ConstraintLayout>(R.id.animationDecor)
                decor.visibility = View.VISIBLE
            }
        })
        // The child fragments are added once, with this seat's position and room
        // number. commit schedules the transaction rather than running it immediately.
        if (childFragmentManager.findFragmentById(R.id.fullScreenDecorContainer) == null)
        childFragmentManager.beginTransaction().also { transaction ->
            transaction.add(
                R.id.fullScreenDecorContainer,
                LiveAnimationFullScreenGiftFragment.newInstance(selfPosition, roomNo)
            )
            transaction.add(
                R.id.floatGiftDecorContainer,
                LiveAnimationFloatGiftFragment.newInstance(selfPosition, roomNo)
            )
            transaction.add(
                R.id.overlayDecorContainer,
                LiveAnimOverlayFragment.newInstance(
                    selfPosition,
                    roomNo,
                    -10086,
                    roomOwnerId
                )
            )
        }.run { commit() }


        // LiveData delivers to the observers above only once the fragment is started, so this
        // controller is in place before the first currentPosition value arrives. That value then
        // either keeps it or releases it and sets the field to null.
        val imTransController = ImTransController(RoomAnimationManager())

        imTransController.playGiftAnimation(
            requireView().findViewById<ConstraintLayout>(R.id.animationDecor),
            requireView().findViewById<LottieAnimationView>(R.id.animGift),
            requireView().findViewById<RelativeLayout>(R.id.animBarrage),
            requireView().findViewById<RelativeLayout>(R.id.rel_user_info_root_view)
        )

        animationController = imTransController
    }

    /**
     * Wires a new controller to the same four views used in onViewCreated.
     */
    private fun createAnimationController(): ImTransController {
        val imTransController = ImTransController(RoomAnimationManager())
        imTransController.playGiftAnimation(
            requireView().findViewById<ConstraintLayout>(R.id.animationDecor),
            requireView().findViewById<LottieAnimationView>(R.id.animGift),
            requireView().findViewById<RelativeLayout>(R.id.animBarrage),
            requireView().findViewById<RelativeLayout>(R.id.rel_user_info_root_view)
        )
        return imTransController
    }

    /**
     * Only barrage messages are forwarded, and they are dropped while no controller exists.
     */
    private val imListener = object : ImTransAdapter() {

        override fun onSendDanMu(data: IMTransInfo) {

            animationController?.forwardTransInfo(data)
        }
    }

    /**
     * Unregisters the listener first, then releases the controller, and only then lets super tear
     * down the view.
     */
    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        IMManager.removeListener(imListener)

        animationController?.release()
        super.onDestroyView()
    }
}
