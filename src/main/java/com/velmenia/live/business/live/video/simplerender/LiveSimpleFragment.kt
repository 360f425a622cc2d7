/*
 * Shows one live room's video inside a paged host: a broadcaster gets a local camera surface with
 * beauty rendering, and an audience member gets a remote surface bound to the room owner's uid.
 * The activity-scoped LiveViewModel's current position decides whether this page is active, and
 * only the active page listens to RTC engine events and shows its render container. The PK view
 * model's map tears the surface down when this room's PK status becomes 2 and rebuilds it when it
 * becomes 3. EventBus is registered only between onResume and onPause, so the renderer-reset and
 * dialog events arrive only while the page is resumed.
 */
package com.velmenia.live.business.live.video.simplerender

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import app.live.BeautyDialog
import app.live.CameraRenderer
import app.live.DebugLogger
import app.live.DelayedLoadFragment
import app.live.EffectToggleState as EffectEvent
import com.faceunity.FURenderer
import app.live.LiveEffectDialog
import app.live.LogUtils
import app.live.CameraSwitchEvent as RendererResetEvent
import app.live.RtcEngineFacade
import app.live.ToggleState

import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.beauty.BeautyHelper
import com.velmenia.live.business.live.video.pk.LivePKViewModel
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.StreamerState
import com.velmenia.live.core.utils.extensions.requirePermissions
import com.velmenia.live.core.utils.runOnUiThread
import com.velmenia.live.data.been.live.pk.LivePKInfo

import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveSimpleFragment : DelayedLoadFragment() {

    companion object Factory {
        /**
         * The four argument keys written here must match the keys read by the lazy properties
         * below. A fragment created without this factory has null arguments, and the first read of
         * any of those properties then throws.
         */
        fun newInstance(position: Int, roomNo: Int, roomOwnerId: Int, selfRole: Int): LiveSimpleFragment {
            return LiveSimpleFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                    putInt("self_role", selfRole)
                    putInt("extra_room_no", roomNo)
                    putInt("extra_room_owner_id", roomOwnerId)
                }
            }
        }
    }

    private val logger by lazy { DebugLogger(javaClass.simpleName) }
    /**
     * All three view models are scoped to the host activity, so every page in the same activity
     * shares them, including currentPosition and pkInfoMap.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }
    private val roomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }
    private val pkViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LivePKViewModel::class.java) }
    private var renderView: SurfaceView? = null
    /**
     * Set only on the broadcaster path of initialRenderView and cleared when a PK starts. While it
     * is null, pauseBroadcaster, resumeBroadcaster and the renderer-reset event do nothing.
     */
    private var broadcaster: CameraRenderer? = null
    private var fuRenderer: FURenderer? = null
    private val selfRole by lazy { arguments!!.getInt("self_role") }
    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }
    private val roomOwnerId by lazy { arguments!!.getInt("extra_room_owner_id") }
    private val selfPosition by lazy { arguments!!.getInt("position") }
    /**
     * Guards the PK transitions so each teardown and rebuild runs once per change, even if
     * pkInfoMap emits the same status again.
     */
    private var isPkActive = false
    private var isSelfPosition = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_simple, container, false)
    }

    override fun onDestroyView() {
        renderView = null
        broadcaster = null
        fuRenderer = null
        logger.info("$this onDestroyView")
        // The listener must be removed here because the fragment's handler would otherwise keep
        // receiving engine callbacks after its view is gone.
        RtcEngineFacade.removeEventListener(rtcEventHandler)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RendererResetEvent) {
        // Hands the current camera renderer back to the RTC facade so the engine draws from it
        // again after the reset event.
        broadcaster?.let {
            RtcEngineFacade.setRenderer(it)
        }
    }

    override fun onPause() {
        super.onPause()
        pauseBroadcaster()
        // Unregistering here pairs with the register in onResume, so each resume/pause cycle
        // registers the fragment exactly once.
        EventBus.getDefault().unregister(this)

    }

    override fun onResume() {
        super.onResume()
        resumeBroadcaster()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")

        initialRenderView()

        viewModel.currentPosition.observe(viewLifecycleOwner, Observer {
            // Example: if this page was created with position 3 and currentPosition emits 2, the
            // page becomes inactive, stops listening and hides its container. A null emission is
            // also treated as inactive.
            isSelfPosition = it == selfPosition
            if (null == it || it != selfPosition) {
                RtcEngineFacade.removeEventListener(rtcEventHandler)
                val render = view.findViewById<ConstraintLayout>(R.id.render)
                render.setVisibility(View.GONE)
            } else {
                RtcEngineFacade.addEventListener(rtcEventHandler)
                // The broadcaster already sees its own camera, so its state is NORMAL at once. An
                // audience member stays LOADING until onFirstRemoteVideoDecoded reports the
                // owner's first frame.
                roomViewModel.updateStreamerState(roomNo, if (selfRole == Constants.CLIENT_ROLE_BROADCASTER) StreamerState.NORMAL else StreamerState.LOADING)
                val render = view.findViewById<ConstraintLayout>(R.id.render)
                render.setVisibility(View.VISIBLE)
            }
        })
        pkViewModel.pkInfoMap.observe(viewLifecycleOwner, Observer<Map<Int, LivePKInfo>?> { pkMap ->
            if (isSelfPosition) {
                pkMap?.let {
                    it[roomNo]?.let { livePKInfo ->
                        if (livePKInfo.pkStatus == 2 && !isPkActive) { // start pk
                            // The surface is removed and its references are dropped, so the PK
                            // layout can take over video while this page holds no renderer.
                            view.findViewById<ConstraintLayout>(R.id.render).removeAllViewsInLayout()
                            renderView = null
                            broadcaster = null
                            isPkActive = true
                        } else if (livePKInfo.pkStatus == 3 && isPkActive) { // return to normal
                            logger.info("deal-> pk close return to normal")
                            initialRenderView()
                            isPkActive = false
                            if (selfRole == Constants.CLIENT_ROLE_BROADCASTER) {
                                resumeBroadcaster()
                            } else {
                                // After a PK, the audience surface is bound and made visible at
                                // once. It does not wait for a first decoded frame the way the
                                // initial setup does.
                                renderView?.let { view ->
                                    RtcEngineFacade.setupRemoteVideo(view, roomOwnerId)
                                    view.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun initialRenderView() {
        // Returns without building anything if the fragment is no longer attached to an activity.
        val context = activity ?: return
        logger.info("initialRenderView selfRole $selfRole [broadcaster:${Constants.CLIENT_ROLE_BROADCASTER}]")
        if (selfRole == Constants.CLIENT_ROLE_BROADCASTER) {
            requirePermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), R.string.no_permission_tip) {
                // The returned triple supplies the surface to display, the camera renderer used
                // for pause and resume, and the face renderer the effect and beauty dialogs use.
                // None of it is built until the microphone and camera permissions are granted.
                val rendererInfo = BeautyHelper.provideBeautySurfaceView(context)
                view!!.findViewById<ViewGroup>(R.id.render).also { container ->
                    container.addView(rendererInfo.first)
                    renderView = rendererInfo.first
                    broadcaster = rendererInfo.second
                    fuRenderer = rendererInfo.third
                }
            }
        } else if (selfRole == Constants.CLIENT_ROLE_AUDIENCE) {
            val container = view!!.findViewById<ConstraintLayout>(R.id.render)
            // Create render view by RtcEngine
            val surfaceView = RtcEngine.CreateRendererView(context)
            renderView = surfaceView
            surfaceView.apply {
                RtcEngineFacade.setupRemoteVideo(this, roomOwnerId)
                // The surface starts out invisible and is shown when onFirstRemoteVideoDecoded
                // sees the owner's first frame.
                visibility = View.INVISIBLE
            }
            container.addView(surfaceView)
        }
    }

    private fun pauseBroadcaster() {
        broadcaster?.let {
            logger.info("broadcasterPause $broadcaster")
            // Closing the camera on pause releases it while the page is not in front.
            // resumeBroadcaster reopens it through resume and onResume.
            it.closeCamera()
        }
    }

    private fun resumeBroadcaster() {
        broadcaster?.let {
            logger.info("broadcasterResume $broadcaster")
            it.resume()
            it.onResume()
        }
    }

    private val rtcEventHandler = object : IRtcEngineEventHandler() {

        override fun onConnectionLost() {
            LogUtils.log(this) { " Unfortunately, connection lost." }
        }

        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            if (uid == roomOwnerId) {
                // The update is posted with runOnUiThread because it changes view-model state and
                // view visibility from the engine's callback.
                runOnUiThread {
                    roomViewModel.updateStreamerState(roomNo, StreamerState.NORMAL)
                    renderView?.let {
                        RtcEngineFacade.setupRemoteVideo(it, roomOwnerId)
                        it.visibility = View.VISIBLE
                    }
                }
            }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            if (uid != roomOwnerId) {
                // Every joining user other than the room owner is muted, so only the owner's
                // stream is played in this room view.
                RtcEngineFacade.setRemoteMuted(uid, true)
            }
            if (uid == roomOwnerId) {
                renderView?.let {
                    // Rebinds the owner's video when the owner joins, covering the case where the
                    // owner rejoins after the surface was first set up.
                    RtcEngineFacade.setupRemoteVideo(it, roomOwnerId)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EffectEvent) {
        val context = context ?: return
        // The effect dialog opens only when the event's enabled flag is false, and only if a face
        // renderer exists, which is true only on the broadcaster path.
        if (event.enabled) {
            return
        }
        fuRenderer?.let {
            LiveEffectDialog.Builder(context).withRenderer(it).show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ToggleState) {
        val context = context ?: return
        // Works the same way as the effect handler above, but opens the beauty dialog with the
        // same face renderer.
        if (event.enabled) {
            return
        }
        fuRenderer?.let {
            BeautyDialog.Builder(context).withFuRenderer(it).show()
        }
    }

}
