/*
 * A layout that shows one link-mic participant as either a video tile or a voice overlay. Callers
 * should call bindViewModel first to supply the channel, linker and streamer ids, then call set
 * with a LinkingBean. set tears down the previous link, wires the menu, and attaches a render
 * view. That view is a local beauty camera surface when the current user is the joined member, or
 * a remote RTC view otherwise. release undoes this, restores the disconnected look, and, for the
 * streamer or the joined member, reports the close through the view model. selfIsLinker and
 * selfIsStreamer are recomputed from getUser() on every read, so they follow whatever linkingInfo
 * and streamerId currently hold.
 */
package com.velmenia.live.business.live.video.mic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.velmenia.live.R
import com.velmenia.live.business.live.beauty.BeautyHelper
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.analyticsReportWithArg
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.toastDebug
import com.velmenia.live.core.utils.extensions.findActivity
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.LinkingBean

import androidx.appcompat.app.AlertDialog
import app.live.CameraRenderer
import io.reactivex.disposables.Disposable
import app.live.ImageUtils
import app.live.DebugLogger
import io.reactivex.Observable
import app.live.RtcEngineFacade
import app.live.observeOnMain
import app.live.subscribeOnIO

import io.agora.rtc.RtcEngine

import java.util.concurrent.TimeUnit

@Suppress("MemberVisibilityCanBePrivate")
class LiveLinkMicView @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null) : ConstraintLayout(context, attributes) {

    /**
     * Pending 5-second auto-hide of the menu; showMenuTimed disposes it before starting a new one,
     * and release disposes it too.
     */
    private var menuHideSubscription: Disposable? = null
    private val logger by lazy { DebugLogger(javaClass.simpleName) }
    /**
     * Looked up once on first use, which always follows the inflation in init.
     */
    private val layVoices by lazy {
        arrayOf(findViewById<ImageView>(R.id.voiceBackground),
                findViewById<ImageView>(R.id.voiceAvatar),
                findViewById<LottieAnimationView>(R.id.voiceAnimation))
    }

    init {
        // Passing this as root attaches the layout, so every findViewById below resolves against
        // it.
        LayoutInflater.from(context).inflate(R.layout.layout_live_link_mic, this)
    }

    /**
     * Runs from set after release has cleared the listeners. A tap on the tile opens the menu only
     * for the linker or the streamer, and only while the menu is hidden.
     */
    private fun setListeners() {
        setThrottleClickListener {
            findViewById<ConstraintLayout>(R.id.menu).let {
                if (it == null || it.visibility != View.VISIBLE) {
                    if (selfIsLinker || selfIsStreamer) {
                        showMenuTimed()
                    }
                }
            }
        }
        findViewById<ImageView>(R.id.menuHangup).setThrottleClickListener {
            // The argument is "2" when the current user is the joined member, otherwise "1".
            analyticsReportWithArg("GuestClosed", if (selfIsLinker) "2" else "1")
            release()
        }
        findViewById<ImageView>(R.id.menuClose).setThrottleClickListener {
            findViewById<ConstraintLayout>(R.id.menu)?.visibility = View.GONE
            // Closing asks for confirmation; only the positive button releases, and the negative
            // one just dismisses.
            AlertDialog.Builder(it.context).apply {
                setMessage(getResString(R.string.make_sure_close))
                setPositiveButton(getResString(R.string.interrupt), { _, _ ->
                    analyticsReport(if (selfIsLinker) "GuestClosed" else "BroadcasterClosed")
                    release()
                })
                setNegativeButton(getResString(R.string.cancel), EmptyClickListener)
            }.show()
        }
        findViewById<ImageView>(R.id.menuToVoice).setThrottleClickListener {
            findViewById<ConstraintLayout>(R.id.menu)?.visibility = View.GONE
            setVoiceMode(true)
            // Does nothing until bindViewModel has supplied linkerId and the view model.
            linkerId?.let { viewModel?.inviteMic(it) }
        }
        findViewById<ImageView>(R.id.menuToCamera).setThrottleClickListener {
            findViewById<ConstraintLayout>(R.id.menu)?.visibility = View.GONE
            setVoiceMode(false)
            linkerId?.let { viewModel?.cancelMicRequest(it) }
        }
        findViewById<ImageView>(R.id.menuSwitchCamera).setThrottleClickListener {
            findViewById<ConstraintLayout>(R.id.menu)?.visibility = View.GONE
            analyticsReport("SwitchCamera")
            // Only the joined member with a live local renderer can switch camera; the renderer is
            // handed to RtcEngineFacade again.
            if (selfIsLinker) renderer?.let {
                RtcEngineFacade.setRenderer(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching runs the full teardown, including the close report through the view model.
        release()
    }

    fun set(linkingInfo: LinkingBean) {
        // If a link is already held, release still sees the old linkingInfo, so it may report that
        // link as closed before the new one is shown.
        release()
        setListeners()
        // Logged before linkingInfo is assigned, so the selfIs flags reflect the state release
        // left behind.
        logger.info("$this set [selfIsLinker $selfIsLinker] [selfIsStreamer $selfIsStreamer] [linkRender ${findViewById<FrameLayout>(R.id.linkRender)}] $linkingInfo")

        // Must come before the selfIsLinker checks below, which compare against this bean's
        // joinMemberId.
        this.linkingInfo = linkingInfo
        if (selfIsLinker) {
            // Without a hosting activity, shows a debug toast and returns from set, leaving
            // listeners wired but no render view.
            findActivity() ?: (toastDebug("not support 101").let { return })
            // The pair's first item is the surface added to linkRender; the second is the
            // CameraRenderer kept for resume, pause and release. The surface sits as a media
            // overlay but not on top of the window.
            BeautyHelper.provideBeautySurfaceView(findActivity()!!).apply {
                renderView = first
                findViewById<FrameLayout>(R.id.linkRender).addView(first)
                renderer = second
                first.setZOrderOnTop(false)
                first.setZOrderMediaOverlay(true)
            }
        } else {
            // Remote view for the joined member; a null joinMemberId falls back to uid 0.
            RtcEngine.CreateRendererView(context).apply {
                renderView = this
                this@LiveLinkMicView.findViewById<FrameLayout>(R.id.linkRender).addView(this)
                setZOrderOnTop(true)
                setZOrderMediaOverlay(true)
                RtcEngineFacade.setupRemoteVideo(this, linkingInfo.joinMemberId ?: 0)
                // Viewers who are neither linker nor streamer get the linker's audio unmuted.
                if (!selfIsStreamer) RtcEngineFacade.setRemoteMuted(linkingInfo.joinMemberId
                        ?: 0, false)
            }
        }
        // joinType 1 selects voice mode; any other value, including null, selects video.
        setVoiceMode(linkingInfo.joinType == 1)
        findViewById<TextView>(R.id.stateDisconnect).visibility = View.GONE
        // Falls back to the id when the nickname is null or empty; for example, joinMemberId 42
        // shows "ID:42".
        findViewById<TextView>(R.id.memberId).text =
                if (linkingInfo.joinMemberNickName.isNullOrEmpty()) "ID:${linkingInfo.joinMemberId}" else linkingInfo.joinMemberNickName

        findViewById<TextView>(R.id.memberId).visibility = View.VISIBLE
        // Blurred 117x159 dp avatar shown while connecting. It is hidden either by the countdown's
        // end or by avatarHideTask.
        findViewById<ImageView>(R.id.avatarConnecting).loadImage(
                ImageUtils.buildImageUrl(linkingInfo.joinMemberProfilePicture, dp2px(117), dp2px(159)),
                transform = Injection.blur6)
        findViewById<ImageView>(R.id.avatarConnecting).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.voiceBackground).loadImage(
                ImageUtils.buildImageUrl(linkingInfo.joinMemberProfilePicture, dp2px(117), dp2px(159)),
                transform = Injection.blur6)
        findViewById<ImageView>(R.id.voiceAvatar).loadImage(
                ImageUtils.buildImageUrl(linkingInfo.joinMemberProfilePicture, dp2px(50)),
                transform = Injection.circleCrop)


        findViewById<View>(R.id.border).visibility = View.VISIBLE
        updateMenuVisibility()

        // Reveals the render container; for participants this waits until the countdown finishes.
        val visibleAction = { findViewById<FrameLayout>(R.id.linkRender).visibility = View.VISIBLE }

        // Linker and streamer see a three-second countdown before the video appears. Other viewers
        // see it at once, and the connecting avatar hides after 1000 ms.
        if (selfIsStreamer or selfIsLinker) {
            startCountdown(visibleAction)
        } else {
            postDelayed(avatarHideTask, 1000)
            visibleAction()
        }

        if (selfIsLinker) resumeSelfLinker()
    }

    /**
     * Restarts the local renderer; does nothing when renderer is null, that is, for non-linkers or
     * after release.
     */
    fun resumeSelfLinker() {
        logger.info("trySelfLinkerResume $renderer")
        renderer?.apply {
            resume()
            onResume()
        }
    }

    /**
     * Only closes the camera and keeps the renderer, so resumeSelfLinker can restart it.
     */
    fun pauseSelfLinker() {
        logger.info("trySelfLinkerPause $renderer")
        renderer?.apply {
            closeCamera()
        }
    }

    /**
     * Clears listeners, pending tasks and timers, then removes the render view and stops the local
     * camera. If a link is held, it then restores the disconnected look and reports the close.
     */
    fun release() {
        logger.info("$this release $linkingInfo")
        // Clearing the root listener stops taps from opening the menu until set wires it again.
        setOnClickListener(null)
        findViewById<ImageView>(R.id.menuHangup)?.setOnClickListener(null)
        findViewById<ImageView>(R.id.menuClose)?.setOnClickListener(null)
        findViewById<ImageView>(R.id.menuToVoice)?.setOnClickListener(null)
        findViewById<ImageView>(R.id.menuToCamera)?.setOnClickListener(null)
        findViewById<ImageView>(R.id.menuSwitchCamera)?.setOnClickListener(null)
        removeCallbacks(avatarHideTask)
        menuHideSubscription?.dispose()
        // Cancelling a running countdown invokes onAnimationEnd, whose callback makes linkRender
        // visible. When linkingInfo is non-null, the block below runs afterwards and sets it back
        // to invisible.
        countdownAnimator?.cancel()
        renderView?.apply {
            visibility = View.GONE
            this@LiveLinkMicView.findViewById<View>(R.id.border).visibility = View.INVISIBLE
            // Removes the view only if it is still attached to this tile's container.
            if (parent == this@LiveLinkMicView.findViewById<FrameLayout>(R.id.linkRender)) {
                this@LiveLinkMicView.findViewById<FrameLayout>(R.id.linkRender)?.removeView(this)
            }
            renderView = null

        }
        renderer?.apply {
            // Dropping the renderer afterwards makes later resume or pause calls no-ops.
            closeCamera()
            onPause()
            renderer = null
        }

        voiceMode = false

        linkingInfo?.apply {
            logger.info("${this@LiveLinkMicView} release let linkingInfo $this")
            findViewById<ImageView>(R.id.avatarConnecting)?.loadImage(
                    ImageUtils.buildImageUrl(this.joinMemberProfilePicture, dp2px(50)),
                    transform = Injection.blur6)
            findViewById<ImageView>(R.id.avatarConnecting)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.stateDisconnect)?.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.linkRender)?.visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.menu)?.visibility = View.GONE
            findViewById<TextView>(R.id.memberId)?.visibility = View.GONE
            // The streamer reports status 3 and the joined member reports 1; any other user
            // reports nothing. A missing linkerId or channelId returns from release here, before
            // linkingInfo is set to null.
            if (getUser().id == streamerId) {
                //close by broadcast
                val linker = linkerId ?: return
                val channel = channelId ?: return
                viewModel?.submitLinkMic(linker, channel, this.id, 3)
            } else if (getUser().id == this.joinMemberId) {
                //close by self
                val linker = linkerId ?: return
                val channel = channelId ?: return
                viewModel?.submitLinkMic(linker, channel, this.id, 1)
            }
        }
        logger.info("$this release currentLinkingInfo set null ")

        linkingInfo = null
    }

    /**
     * The three ids are set only by bindViewModel. Until then selfIsStreamer is false and view
     * model calls are skipped.
     */
    private var channelId: Int? = null
    private var linkerId: Int? = null
    private var streamerId: Int? = null
    private var viewModel: LiveLinkMicViewModel? = null
    private var linkingInfo: LinkingBean? = null
    /**
     * renderView is the local beauty surface or the remote RTC view; renderer is non-null only
     * when the current user is the joined member.
     */
    private var renderView: SurfaceView? = null
    private var renderer: CameraRenderer? = null
    /**
     * Null until the first setVoiceMode; updateMenuVisibility treats null like video mode.
     */
    private var voiceMode: Boolean? = null

    /**
     * Posted by set for plain viewers and removed in release, so a stale hide cannot fire after
     * teardown.
     */
    private val avatarHideTask = Runnable {
        findViewById<ImageView>(R.id.avatarConnecting)?.visibility = View.GONE
    }

    /**
     * Each open replaces the pending timer, so the menu hides 5 s after the latest open. The timer
     * is subscribed on the IO scheduler and hides the menu on the main thread.
     */
    private fun showMenuTimed() {
        findViewById<ConstraintLayout>(R.id.menu).apply {
            visibility = View.VISIBLE
            menuHideSubscription?.dispose()
            menuHideSubscription = Observable.timer(5, TimeUnit.SECONDS)
                    .subscribeOnIO()
                    .observeOnMain()
                    .doOnNext { findViewById<ConstraintLayout>(R.id.menu)?.visibility = View.GONE }
                    .subscribe()
        }
    }

    /**
     * The streamer sees only close. Everyone else, including the case where streamerId is still
     * null, also gets to-camera in voice mode, or to-voice plus switch-camera in video mode.
     */
    private fun updateMenuVisibility() {
        if (streamerId == null || streamerId != getUser().id) {
            findViewById<ImageView>(R.id.menuClose).visibility = View.VISIBLE

            if (voiceMode == true) {
                findViewById<ImageView>(R.id.menuToVoice).visibility = View.GONE
                findViewById<ImageView>(R.id.menuToCamera).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.menuSwitchCamera).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.menuToVoice).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.menuToCamera).visibility = View.GONE
                findViewById<ImageView>(R.id.menuSwitchCamera).visibility = View.VISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.menuClose).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.menuToVoice).visibility = View.GONE
            findViewById<ImageView>(R.id.menuToCamera).visibility = View.GONE
            findViewById<ImageView>(R.id.menuSwitchCamera).visibility = View.GONE
        }
    }

    /**
     * Should precede set, because selfIsStreamer, the menu layout and the close report in release
     * all read these values.
     */
    fun bindViewModel(micViewModel: LiveLinkMicViewModel, channelId: Int, linkerId: Int, streamerId: Int) {
        this.viewModel = micViewModel
        this.channelId = channelId
        this.linkerId = linkerId
        this.streamerId = streamerId
    }

    fun updateJoinType(linkingInfo: LinkingBean) {
        // Ignores updates for a different member; otherwise it copies joinType into the held bean
        // before switching mode.
        if (linkingInfo.joinMemberId != this.linkingInfo?.joinMemberId) return
        this.linkingInfo?.joinType = linkingInfo.joinType
        setVoiceMode(linkingInfo.joinType == 1)
    }

    private var countdownAnimator: ValueAnimator? = null

    /**
     * The elvis return yields false when there is no bean or its joinMemberId is null; otherwise
     * it compares with the current user id.
     */
    private val selfIsLinker: Boolean
        get() { return getUser().id == linkingInfo?.joinMemberId ?: return false }

    /**
     * False until bindViewModel sets streamerId.
     */
    private val selfIsStreamer: Boolean
        get() { return getUser().id == streamerId ?: return false }

    /**
     * Scales the digit from 1.5 to 0.5 over 1000 ms. repeatCount 2 gives three runs, three seconds
     * in all: the first repeat shows 2, the second shows 1, and the end hides the overlay and runs
     * the callback.
     */
    private fun startCountdown(callback: () -> Unit) {
        // Cancels any previous countdown first, so two animators never drive the same views.
        countdownAnimator?.cancel()
        countdownAnimator = ValueAnimator.ofFloat(1.5f, .5f).apply {
            duration = 1000
            repeatCount = 2
            repeatMode = ValueAnimator.RESTART
            addUpdateListener {
                val scale = (animatedValue as Float)
                findViewById<ImageView>(R.id.prepareCountdown)?.scaleX = scale
                findViewById<ImageView>(R.id.prepareCountdown)?.scaleY = scale
            }
            addListener(object : AnimatorListenerAdapter() {
                // Each countdown creates a new listener, so this counter starts at 0 every time.
                private var repeatTimes: Int = 0

                override fun onAnimationStart(animation: Animator?) {
                    findViewById<ImageView>(R.id.prepareCountdown)?.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.prepareCountdown)?.setImageResource(R.mipmap.count_down_3)
                    findViewById<TextView>(R.id.stateConnecting)?.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.menuHangup)?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator?) {
                    findViewById<ImageView>(R.id.prepareCountdown)?.visibility = View.GONE
                    findViewById<TextView>(R.id.stateConnecting)?.visibility = View.GONE
                    findViewById<ImageView>(R.id.menuHangup)?.visibility = View.GONE
                    findViewById<ImageView>(R.id.avatarConnecting)?.visibility = View.GONE
                    callback()
                }

                override fun onAnimationRepeat(animation: Animator?) {
                    repeatTimes++
                    when (repeatTimes) {
                        1 -> findViewById<ImageView>(R.id.prepareCountdown)?.setImageResource(R.mipmap.count_down_2)
                        2 -> findViewById<ImageView>(R.id.prepareCountdown)?.setImageResource(R.mipmap.count_down_1)
                        else -> {
                        }
                    }
                }
            })
            start()
        }
    }

    /**
     * Only the joined member calls setMuted; others change views only. Voice mode hides renderView
     * behind the overlay, and video mode shows it again. Both paths end by refreshing which menu
     * buttons are visible.
     */
    fun setVoiceMode(voiceMode: Boolean) {
        this.voiceMode = voiceMode
        if (voiceMode) {
            if (selfIsLinker) RtcEngineFacade.setMuted(true)

            layVoices.forEach { it?.visibility = View.VISIBLE }
            findViewById<LottieAnimationView>(R.id.voiceAnimation).apply {
                playAnimation()
                visibility = View.VISIBLE
            }
            renderView?.visibility = View.GONE
        } else {
            if (selfIsLinker) RtcEngineFacade.setMuted(false)
            layVoices.forEach { it?.visibility = View.GONE }
            findViewById<LottieAnimationView>(R.id.voiceAnimation).run {
                cancelAnimation()
                visibility = View.GONE
                renderView?.visibility = View.VISIBLE

            }
        }
        updateMenuVisibility()
    }

}
