/*
 * Shows one multi-audio live room as a page, built from the position, room number, id, owner and
 * role passed to newInstance. onViewCreated loads a background, adds the room's section fragments
 * in one transaction and wires observers on three activity-scoped view models, which other
 * fragments of the same activity also share. The room is joined when LiveViewModel's current
 * position equals this page's position and left when the position moves away. For role 1 a
 * repeating audio heartbeat runs until the room info reports LIVE_END or the view is destroyed.
 */
package com.velmenia.live.business.live.base

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import androidx.appcompat.app.AlertDialog
import app.live.AppConfig
import app.live.DelayedLoadFragment
import app.live.ImageUtils
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.multiaudio.LiveMultiAudioFragment
import com.velmenia.live.business.live.multiaudio.animations.LiveMultiAudioAnimationFragment
import com.velmenia.live.business.live.multiaudio.backpack.LiveGiftViewModel
import com.velmenia.live.business.live.multiaudio.im.LiveMultiAudioChatFragment
import com.velmenia.live.business.live.multiaudio.liveend.LiveMultiAudioEndFragment
import com.velmenia.live.business.live.multiaudio.pannel.LiveMultiAudioPanelFragment
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomInfoFragment
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.RoomState
import com.velmenia.live.business.live.video.admin.LiveAdminFragment
import com.velmenia.live.core.utils.Injection
import app.live.DebugLogger
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class MultiAudioLiveFragment : DelayedLoadFragment() {

    private val logger by lazy { DebugLogger(this::class.java.simpleName) }

    /**
     * Scoped to the activity, so every fragment using this activity gets the same instance; the
     * current position and insets read below come from it.
     */
    private val viewModel: LiveViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }

    private val roomViewModel: LiveMultiAudioRoomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveMultiAudioRoomViewModel::class.java) }

    private val giftViewModel: LiveGiftViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveGiftViewModel::class.java) }

    private val defaultBackground: String by lazy { AppConfig.getInstance().voiceRoomDefaultBg }

    /**
     * True while this page is the current position. It is updated only after each position event
     * is handled, so the leave branch sees the previous value and leaves only a room this page had
     * entered.
     */
    private var isOnSeat: Boolean = false

    /**
     * Disposed when the heartbeat restarts, when the room reports LIVE_END, and in onDestroyView;
     * nothing else stops the timer.
     */
    private var heartbeatDisposable: Disposable? = null

    /**
     * getInt returns a primitive, so the !! fails only when arguments is null; a missing key
     * yields 0. These keys must match the ones written in newInstance.
     */
    private val selfRole: Int by lazy { arguments?.getInt("self_role")!! }

    private val roomNo: Int by lazy { arguments?.getInt("extra_room_no")!! }

    private val roomId: Int by lazy { arguments?.getInt("extra_room_id")!! }

    private val roomOwnerId: Int by lazy { arguments?.getInt("extra_room_owner_id")!! }

    private val selfPosition: Int by lazy { arguments?.getInt("position")!! }

    /**
     * Runs only for role 1. It is called once per onViewCreated, so a recreated view restarts the
     * timer rather than adding a second one.
     */
    private fun startHeartbeat() {
        // only role 1 sends heartbeats
        if (selfRole == 1) {
            // Drops any earlier timer first, so two calls never leave two heartbeats running.
            heartbeatDisposable?.dispose()
            val interval = AppConfig.getInstance().heartbeatInterval
            // A zero or negative interval turns heartbeats off. Otherwise it is both the initial
            // delay and the period, e.g. 30000 gives a first beat after 30 s and then one every 30
            // s.
            if (interval <= 0) return
            heartbeatDisposable = Observable.interval(interval, interval, TimeUnit.MILLISECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    logger.info("intervalHeartbeat $roomNo")
                    // Emissions are moved to the main thread before the view model is called.
                    viewModel.sendAudioHeartbeat(roomNo)
                }
                .subscribe()
        }
    }

    private fun loadBackground() {
        // The image URL is built for the full screen size, taken from Injection.screenWidth and
        // screenHeight.
        val jv1 = Glide.with(requireView().findViewById<ImageView>(R.id.background))
            .load(
                ImageUtils.buildImageUrl(
                    defaultBackground,
                    Injection.screenWidth,
                    Injection.screenHeight
                )
            )
        jv1.listener(object : RequestListener<Drawable> {

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Once the image is ready, the container's own background colour is cleared so the
                // image behind it shows through.
                requireView().findViewById<FrameLayout>(R.id.multiAudioLiveContainer)
                    .setBackgroundColor(Color.TRANSPARENT)
                // Returning false lets Glide go on and set the drawable into the ImageView target.
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // On failure the container keeps its background colour; Glide's default failure
                // handling still runs.
                return false
            }
        })
        jv1.into(requireView().findViewById<ImageView>(R.id.background))
    }

    /**
     * Role 2 leaves at once by finishing the activity. Any other role must confirm, and confirming
     * ends the live for the room.
     */
    private fun exitLive() {
        // role 2 just leaves, other roles confirm ending the live first
        if (selfRole == 2) {
            activity?.finish()
        } else {
            // Without an attached context no dialog can be shown, so the call does nothing.
            val ctx: Context = context ?: return
            val builder = AlertDialog.Builder(ctx)
            builder.setMessage(getString(R.string.are_you_end_live))
            builder.setPositiveButton(getString(R.string.confirm)) { _, _ ->
                roomViewModel.endLive(ctx, this, roomNo)
            }
            // The negative button only dismisses the dialog.
            builder.setNegativeButton(getString(R.string.cancel), NoOpClickListener)
            builder.show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logger.info("$this onCreateView")
        return inflater.inflate(R.layout.fragment_multi_audio_live, container, false)
    }

    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        super.onDestroyView()
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener(null)
        // Role 2 also leaves the room here, so tearing down the view leaves the room even without
        // a position change.
        heartbeatDisposable?.dispose()
        if (selfRole == 2) {
            roomViewModel.leaveRoom(roomNo)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")

        requireView().findViewById<ImageView>(R.id.close).setThrottleClickListener { exitLive() }

        loadBackground()

        // All room sections are added in a single transaction, each into its own container. The
        // commit is asynchronous, so the children attach after this method returns.
        // Children the child manager restored are kept, not added a second time.
        if (childFragmentManager.findFragmentById(R.id.multiAudioDecorContainer) == null) {
            val ma1 = childFragmentManager.beginTransaction()
            ma1.add(R.id.multiAudioDecorContainer, LiveMultiAudioFragment.newInstance(selfPosition, roomNo, selfRole))
            ma1.add(R.id.roomInfoDecorContainer, LiveMultiAudioRoomInfoFragment.newInstance(selfPosition, roomNo, roomId, roomOwnerId))
            ma1.add(R.id.panelDecorContainer, LiveMultiAudioPanelFragment.newInstance(selfPosition, roomNo, roomOwnerId))
            ma1.add(R.id.chatDecorContainer, LiveMultiAudioChatFragment.newInstance(selfPosition, roomNo, selfRole))
            ma1.add(R.id.adminDecorContainer, LiveAdminFragment.newInstance(selfPosition, roomNo, selfRole))
            ma1.add(R.id.animationDecorContainer, LiveMultiAudioAnimationFragment.newInstance(selfPosition, roomNo, roomOwnerId))
            ma1.add(R.id.liveEndDecorContainer, LiveMultiAudioEndFragment.newInstance(selfPosition, roomNo))
            ma1.commit()
        }

        // The close button's top margin is the system top inset plus 5 dp, e.g. a 72 px inset at
        // 3x density gives 72 + 15 = 87 px. The layout params are reassigned only when that value
        // changes.
        viewModel.insets.observe(this) { insets ->
            val topMargin = insets.systemWindowInsetTop + 5.dp2px()
            // If the params are not MarginLayoutParams, the current margin is taken as 0 for the
            // comparison.
            if (topMargin != ((requireView().findViewById<ImageView>(R.id.close).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)) {
                val params =
                    requireView().findViewById<ImageView>(R.id.close).layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = topMargin
                requireView().findViewById<ImageView>(R.id.close).layoutParams = params
            }
        }

        // the current page position decides whether this room is entered or left
        viewModel.currentPosition.observe(viewLifecycleOwner) { position ->
            if (position != null && position == selfPosition) {
                // Join is called on every event that matches this page's position, not only on the
                // first one.
                roomViewModel.joinRoom(roomNo)
            } else {
                // Before leaving, the background is made fully opaque and visible again.
                if (isOnSeat) {
                    requireView().findViewById<ImageView>(R.id.background).alpha = 1F
                    requireView().findViewById<ImageView>(R.id.background).visibility = View.VISIBLE
                    roomViewModel.leaveRoom(roomNo)
                }
            }
            isOnSeat = position != null && position == selfPosition
        }

        // Only while this page is current; a room reported as LIVE_END stops the heartbeat, but
        // the room is not left here.
        roomViewModel.roomInfos.observe(this) { infoList ->
            if (isOnSeat && infoList != null) {
                // Looks up this room's entry by roomNo; a missing entry is ignored.
                val info = infoList[roomNo]
                if (info != null && info.state == RoomState.LIVE_END) {
                    heartbeatDisposable?.dispose()
                }
            }
        }

        // The gift list is requested each time the view is created.
        giftViewModel.requestGiftList()

        // Called after the observers are registered. For roles other than 1 it does nothing.
        startHeartbeat()
    }

    /**
     * A shared stateless listener used for dialog buttons that need no action.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {
        }
    }

    companion object {

        /**
         * Stores all five values under the keys the lazy fields read; a fragment created without
         * this has null arguments, and the first read of any of those fields then throws.
         */
        fun newInstance(
            position: Int,
            roomNo: Int,
            roomId: Int,
            owner: Int,
            role: Int
        ): MultiAudioLiveFragment {
            val fragment = MultiAudioLiveFragment()
            val bundle = Bundle()
            bundle.putInt("position", position)
            bundle.putInt("self_role", role)
            bundle.putInt("extra_room_no", roomNo)
            bundle.putInt("extra_room_id", roomId)
            bundle.putInt("extra_room_owner_id", owner)
            fragment.arguments = bundle
            return fragment
        }

    }

}
