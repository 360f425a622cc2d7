/*
 * Runs the broadcaster's live room as a set of child fragments, choosing a setup from a flag in
 * the arguments bundle. If "has_pre_created" is already set when the view is created, it installs
 * every render and decor fragment, joins the RTC channel, asks the room view model to join and
 * starts a heartbeat. Otherwise it shows only the render and prepare fragments and waits for a
 * LiveRoomCreatedEvent. That event writes the room id and task info into the arguments and then
 * runs the same setup. EventBus registration follows onResume and onPause, so the event is only
 * received while the fragment is resumed.
 */
package com.velmenia.live.business.live.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.live.AppConfig
import app.live.DebugLogger
import io.reactivex.disposables.Disposable
import app.live.DelayedLoadFragment
import app.live.LiveRoomCreatedEvent
import io.reactivex.Observable
import app.live.RtcEngineFacade
import androidx.lifecycle.ViewModelProviders
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.task.LiveTaskFragment
import com.velmenia.live.business.live.video.LivePrepareFragment
import com.velmenia.live.business.live.video.animations.LiveAnimationFragment
import com.velmenia.live.business.live.video.im.LiveChatFragment
import com.velmenia.live.business.live.video.liveend.LiveEndFragment
import com.velmenia.live.business.live.video.mic.LiveLinkMicFragment
import com.velmenia.live.business.live.video.panel.LiveBroadcasterPanelFragment
import com.velmenia.live.business.live.video.pk.LivePKFragment
import com.velmenia.live.business.live.video.roominfo.LiveRoomInfoFragment
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.simplerender.LiveSimpleFragment
import com.velmenia.live.data.been.HostTaskExpDto
import io.agora.rtc.Constants
import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoLiveBroadcasterFragment : DelayedLoadFragment() {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }
    private val roomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }
    /**
     * The `!!` throws if no arguments were set; newInstance always sets them.
     */
    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }
    private val roomOwnerId by lazy { arguments!!.getInt("extra_room_owner_id") }
    /**
     * This is read only once, on first access, and getInt gives 0 for a missing key. On the
     * initial path it must not be touched before LiveRoomCreatedEvent stores the real id, or 0
     * stays cached.
     */
    private val fixedRoomId by lazy { arguments!!.getInt("live_info_after_created") }
    private val selfPosition by lazy { arguments!!.getInt("position") }
    /**
     * The same layout mode is passed to every child fragment and to joinChannel.
     */
    private val layoutMode = 1
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Holds the running heartbeat timer so it can be disposed before a restart and when the view
     * is destroyed.
     */
    private var heartbeatDisposable: Disposable? = null

    companion object Factory {
        /**
         * "has_pre_created" is not set here, so a fresh instance takes the initial prepare path
         * until the creation event arrives.
         */
        fun newInstance(position: Int, roomNo: Int, ownerId: Int): VideoLiveBroadcasterFragment {
            val arguments = Bundle()
            arguments.putInt("position", position)
            arguments.putInt("extra_room_no", roomNo)
            arguments.putInt("extra_room_owner_id", ownerId)
            val fragment = VideoLiveBroadcasterFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    private fun startHeartbeat() {
        // Drops any earlier timer so that calling addFragments twice does not leave two heartbeats
        // running.
        heartbeatDisposable?.dispose()
        val delay = AppConfig.getInstance().heartbeatInterval
        // A zero or negative interval turns the heartbeat off. With 5000 ms, the first beat comes
        // after 5 s and then one every 5 s.
        if (delay > 0L) {
            // Each tick checks the flag again and sends only after the room has been created,
            // using the id read from the arguments.
            heartbeatDisposable = Observable.interval(delay, delay, TimeUnit.MILLISECONDS)
                    .subscribeOnIO()
                    .observeOnMain()
                    .doOnNext { if (hasPreCreated()) viewModel.sendHeartbeat(fixedRoomId) }
                    .subscribe()
        }
    }

    private fun hasPreCreated(): Boolean {
        // Returns false when there are no arguments or the key was never written.
        return arguments?.getBoolean("has_pre_created") ?: false
    }

    /**
     * Used before the room exists: a render preview plus the prepare screen.
     */
    private fun addInitialFragments() {
        childFragmentManager.beginTransaction().apply {
            replace(R.id.renderContainer, LiveSimpleFragment.newInstance(selfPosition, roomNo, roomOwnerId, layoutMode))
            replace(R.id.preCreateContainer, LivePrepareFragment.newInstance(selfPosition, roomNo))
            commit()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_live_broadcaster, container, false)
    }

    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        // Stops the heartbeat before the view goes away so ticks no longer call the view model.
        heartbeatDisposable?.dispose()
        super.onDestroyView()
        clearCache()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveRoomCreatedEvent) {
        // The arguments are written before addFragments runs, because fixedRoomId and the task
        // bundle are read from them there. They also persist, so a recreated view takes the
        // pre-created path.
        arguments?.putBoolean("has_pre_created", true)
        arguments?.putInt("live_info_after_created", event.roomId)
        arguments?.putParcelable("live_task_dto", event.taskDto)
        // Passing false keeps the render fragment that addInitialFragments already placed.
        addFragments(false)
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here means a creation event posted while paused is not delivered to this
        // fragment.
        EventBus.getDefault().unregister(this)
        // Leaves the room on every pause, and onResume notifies the view model again.
        roomViewModel.leaveRoom(roomNo)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        roomViewModel.notifyHomeBack(roomNo)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")
        // preCreated 表示已经开过播
        if (hasPreCreated()) {
            addFragments(true)
        } else {
            addInitialFragments()
        }
    }

    /**
     * addRender is true only when the view is rebuilt after creation, since no render fragment
     * exists yet then.
     */
    private fun addFragments(addRender: Boolean) {
        childFragmentManager.beginTransaction().apply {
            // render
            if (addRender) replace(
                    R.id.renderContainer,
                    LiveSimpleFragment.newInstance(selfPosition, roomNo, roomOwnerId, layoutMode)
            )
            // An empty DelayedLoadFragment takes the place of the prepare screen, which clears it.
            replace(R.id.preCreateContainer, DelayedLoadFragment())
            replace(R.id.renderLinkMicContainer, LiveLinkMicFragment.newInstance(selfPosition, roomNo, fixedRoomId, roomOwnerId, layoutMode))
            replace(R.id.renderPKContainer, LivePKFragment.newInstance(selfPosition, roomNo, roomOwnerId, layoutMode))
            // decor
            replace(R.id.panelDecorContainer, LiveBroadcasterPanelFragment.newInstance(selfPosition, roomNo, fixedRoomId, roomOwnerId))
            replace(R.id.roomInfoDecorContainer, LiveRoomInfoFragment.newInstance(selfPosition, roomNo, fixedRoomId, roomOwnerId, layoutMode))
            replace(R.id.chatDecorContainer, LiveChatFragment.newInstance(selfPosition, roomNo, roomOwnerId, layoutMode))
            replace(R.id.animationDecorContainer, LiveAnimationFragment.newInstance(selfPosition, roomNo, fixedRoomId, roomOwnerId))
            replace(R.id.liveEndDecorContainer, LiveEndFragment.newInstance(selfPosition, roomNo))
            replace(R.id.taskDecorContainer, LiveTaskFragment.newInstance(selfPosition, roomNo, fixedRoomId, roomOwnerId, layoutMode))
            commit()
        }

        // Join room
        RtcEngineFacade.joinChannel(
                roomNo.toString(),
                Constants.MediaType.AUDIO_AND_VIDEO,
                layoutMode
        )

        // Join room in the view model, with the task info passed on creation
        val bean = arguments?.getParcelable<HostTaskExpDto>("live_task_dto")
        // The task bundle is null if the creation event carried none or never arrived.
        roomViewModel.requestJoinRoom(fixedRoomId, roomNo, -99, bean)

        // Startup heartbeat
        startHeartbeat()
    }

    /**
     * Called after super.onDestroyView and clears any cached views.
     */
    fun clearCache() {
        viewCache?.clear()
    }

}
