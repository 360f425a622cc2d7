/*
 * Runs the in-call voice screen, showing both parties' names and avatars, a scrolling topic, a
 * running timer and the mic, speaker, hang-up, follow and minimize controls. onCreate registers
 * listeners with RtcManager and AppRtmCallManager, and onDestroy removes them. RTM peer messages
 * arrive as CallParamB JSON and either replace the topic or show a follow tip, while an RTC
 * user-offline event closes the screen. A local topic change goes through
 * CallingViewModel.topicLiveData, writes into the shared AppRtmCallManager.callInfoB and is sent
 * to the peer as a "callUpdateTopic" message. Two Rx intervals drive the timer and the scrolling;
 * both are disposed on destroy, and the final seconds are posted as a CallTimeEvent.
 */
package com.velmenia.live.business.square.activity

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.velmenia.live.R
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.business.square.AppRtmCallManager
import com.velmenia.live.business.square.viewmodels.CallingViewModel
import app.live.DebugLogger
import com.velmenia.live.core.utils.fromJson2 as fromJson
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.analyticsReport as reportEvent
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.core.utils.toJson2 as toJson
import com.velmenia.live.core.utils.extensions.setThrottleClickListener as onClick
import com.velmenia.live.core.utils.extensions.requirePermissions
import com.velmenia.live.data.been.square.CallParamB
import com.velmenia.live.data.been.square.TopicMatchB
import com.velmenia.live.ui.PureBaseActivity

import app.live.AppConfig
import app.live.CallEvent
import app.live.CallTimeEvent
import app.live.TimeFormatter
import app.live.CallTypes
import app.live.GlideImageLoader as ImageLoader
import com.velmenia.live.business.live.base.RtcManager
import app.live.observeOnMain
import app.live.subscribeOnIO as subscribeOnIo

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_makephonecall.*

class CallingActivity : PureBaseActivity() {
    private val logger by lazy {
        DebugLogger(javaClass.simpleName)
    }
    // Resolved on first use, so ViewModelProviders.of(this) runs only after the activity is set
    // up; the view model is scoped to this activity.
    private val viewModelLazy = lazy { ViewModelProviders.of(this).get(CallingViewModel::class.java) }

    private val viewModel: CallingViewModel
        get() = viewModelLazy.value

    // The extras are read lazily because the activity's intent is not yet attached when field
    // initializers run. A missing "calltype" gives -1.
    private val callTypeLazy = lazy { this.intent.getIntExtra("calltype", -1) }

    private val callType: Int
        get() = callTypeLazy.value

    // The peer's id, or null if the "heuid" extra is absent; when present it is parsed with toInt,
    // so a non-numeric value throws NumberFormatException.
    private val heUidLazy = lazy { this.intent.getStringExtra("heuid") }

    // A missing "calltime" extra gives -1; this value seeds elapsedSecs in onCreate.
    private val timeSecsLazy = lazy { this.intent.getIntExtra("calltime", -1) }

    private val heUid: String?
        get() = heUidLazy.value

    private val timeSecs: Int
        get() = timeSecsLazy.value

    private val channelName: String? by lazy { this.intent.getStringExtra("channelname") }
    // Each handle is kept so its interval can be disposed before a restart and in onDestroy.
    private var timeDisposable: Disposable? = null
    private var scrollDisposable: Disposable? = null

    // topHeight is re-read on every scroll tick; scrollOffset is the current vertical scroll in
    // pixels.
    private var topHeight: Int = 0
    // Incremented once per timer tick and reported in CallTimeEvent when the activity is
    // destroyed.
    private var elapsedSecs: Int = 0
    private var scrollOffset = 0

    private var speakerOn: Boolean = true
    private var micMuted: Boolean = false
    // Listens for ACTION_CLOSE_SYSTEM_DIALOGS only between onResume and onPause.
    private val broadCastReceiver: CloseDialogReceiver = CloseDialogReceiver(this@CallingActivity)
    private val rtmListener: RtmClientListener = object : RtmClientListener {

        override fun onConnectionStateChanged(state: Int, reason: Int) {
        }

        // The parsing and view updates run inside runOnUiThread. A null text or a null parse
        // result does nothing. Types are compared with ignoreCase false, and any other type is
        // ignored.
        override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
            message?.text?.let {
                runOnUiThread {
                    it.fromJson(CallParamB::class.java)?.apply {
                        when {
                            // The topic is also written to callInfoB so that later code reading
                            // voiceContent sees what the peer chose.
                            type.equals("callUpdateTopic", false) -> {
                                getString(R.string.txt_calling_change_topic_tip).showToast()
                                findViewById<TextView>(R.id.txt_make_call_topic).text = topic?.topicContent
                                AppRtmCallManager.callInfoB.voiceContent = topic?.topicContent
                            }
                            this.type.equals("callUpdateFollow", false) -> {
                                getString(R.string.txt_calling_follow_tip).showToast()
                            }
                        }
                    }
                }
            }
        }

        override fun onPeersOnlineStatusChanged(statusMap: MutableMap<String, Int>?) {
        }

        override fun onTokenExpired() {
        }
    }
    private val rtcListener: IRtcEngineEventHandler = object : IRtcEngineEventHandler() {
        // Each volume report posts AudioVolumeRunnable to the UI thread.
        override fun onAudioVolumeIndication(speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
            runOnUiThread(AudioVolumeRunnable)
        }

        // Any remote user going offline closes the screen, whatever the uid or reason.
        override fun onUserOffline(uid: Int, reason: Int) {
            // 挂断
            runOnUiThread {
                finish()
            }
        }
    }

    companion object {
        /**
         * Neither starter launches anything directly; the action passed here runs only after the
         * permission request calls back.
         */
        fun startCallActivity(activity: FragmentActivity?, channelName: String?, heUid: String?, nickName: String?, callType: Int?) {
            requireLivePermission(activity,
                StartCallAction(activity, channelName, heUid, nickName, callType)
            )
        }

        fun startCallMinActivity(activity: FragmentActivity?, callType: Int?, callTime: Int?) {
            requireLivePermission(activity,
                StartCallMinAction(activity, callType, callTime)
            )
        }

        /**
         * A null activity means nothing happens and the callback never runs. Storage, audio and
         * camera permissions are requested with request code 0.
         */
        private fun requireLivePermission(activity: FragmentActivity?, callback: () -> Unit) {
            if (activity != null) {
                activity.requirePermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), 0) { callback() }
            }
        }
    }

    // Every exit path, including hang-up, back, minimize and remote offline, leaves with no enter
    // animation and the slide-out-to-top exit.
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_to_top)
    }

    // Scrolls the topic text by one pixel every 100 ms and starts over once past its height
    private fun startScrolling() {
        scrollDisposable?.dispose()
        // The initial delay of 0 makes the first tick immediate, and observeOnMain keeps the view
        // access on the main thread. For example, with a height of 300 the offset climbs 1..300
        // and then resets to 1 at 301.
        scrollDisposable = Observable.interval(0L, 100L, TimeUnit.MILLISECONDS).subscribeOnIo().observeOnMain().doOnNext {
            topHeight = txt_make_call_topic.height
            scrollOffset = scrollOffset + 1
            if (scrollOffset > topHeight) {
                scrollOffset = 1
            }
            scrollview.scrollTo(0, scrollOffset)
        }.subscribe()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_makephonecall)
        // The listeners are registered before any setup so early call events reach this screen;
        // onDestroy mirrors this.
        RtcManager.addEventHandler(rtcListener)
        AppRtmCallManager.addEventListener(rtmListener)

        // A non-zero calltime posts CallEvent(5) and makes the timer continue from that value; for
        // example, 65 makes the first tick show 66 seconds.
        if (timeSecs != 0) {
            CallEvent(5).postEvent()
            elapsedSecs = timeSecs
        }

        // Both branches set the same fields: the right side always shows the local user and the
        // left side shows the peer from callInfoB.
        if (callType == CallTypes.TYPE_CALL) {
            tv_right_username.text = AppConfig.getInstance().userBean.nickName
            ImageLoader.loadImage(AppConfig.getInstance().userBean.profilePicture, iv_right_head)

            tv_left_username.text = AppRtmCallManager.callInfoB.nickname
            ImageLoader.loadImage(AppRtmCallManager.callInfoB.imgUrl, iv_left_head)
        } else {
            tv_right_username.text = AppConfig.getInstance().userBean.nickName
            ImageLoader.loadImage(AppConfig.getInstance().userBean.profilePicture, iv_right_head)

            tv_left_username.text = AppRtmCallManager.callInfoB.nickname
            ImageLoader.loadImage(AppRtmCallManager.callInfoB.imgUrl, iv_left_head)
        }

        txt_make_call_topic.text = AppRtmCallManager.callInfoB.voiceContent
        startScrolling()
        // These calls also push state to RtcManager, so opening the screen forces speakerphone on
        // and the mic unmuted.
        updateSpeakerUi(true)
        updateMicUi(false)

        if (heUid != null) {
            // hangUpId becomes the fallback peer id wherever heUid is null.
            AppRtmCallManager.callInfoB.hangUpId = heUid!!.toInt()
        }

        timeDisposable?.dispose()
        // The first tick comes after one second. formatDuration is given milliseconds, so 59
        // elapsed seconds passes 59000.
        timeDisposable = Observable.interval(1L, TimeUnit.SECONDS).subscribeOnIo().observeOnMain().doOnNext {
            elapsedSecs++
            txt_make_call_time.text = TimeFormatter.formatDuration(elapsedSecs * 1000L)
        }.subscribe()

        imageView_calling_hangup.onClick(HangupClickHandler(this))

        // micMuted starts as false and speakerOn as true to match the updateMicUi(false) and
        // updateSpeakerUi(true) calls above. The toggles assume they agree.
        imageView_calling_mic_status.setOnClickListener {
            micMuted = !micMuted
            updateMicUi(micMuted)
        }

        imageView_calling_speaker_status.setOnClickListener {
            speakerOn = !speakerOn
            updateSpeakerUi(speakerOn)
        }

        // The new topic is not shown here; it arrives through topicLiveData below.
        txt_make_call_change.setOnClickListener {
            viewModel.changeTopic(AppRtmCallManager.callInfoB.voiceId)
        }

        // The observer updates the display and callInfoB, then sends the peer a "callUpdateTopic"
        // CallParamB that its onMessageReceived handles as above. The recipient is heUid if
        // present, otherwise hangUpId. Scrolling restarts from the top for the new text.
        viewModel.topicLiveData.observe(this, Observer<TopicMatchB> {
            txt_make_call_topic.text = it.topicContent
            AppRtmCallManager.callInfoB.voiceContent = it.topicContent
            AppRtmCallManager.callInfoB.voiceId = it.topicUuid

            val callParamB = CallParamB(null, null, null, null, it, "callUpdateTopic", null)
            val json = callParamB.toJson()
            if (heUid != null) {
                AppRtmCallManager.sendTextToPeer(json, heUid!!)
            } else {
                AppRtmCallManager.sendTextToPeer(json, AppRtmCallManager.callInfoB.hangUpId.toString())
            }
            scrollOffset = 0
            startScrolling()
        })

        // The follow button is hidden only when isFollowMember equals 1 and is shown for any other
        // value.
        viewModel.loadMemberDetail(this@CallingActivity, AppRtmCallManager.callInfoB.hangUpId.toString()) {
            if (it.isFollowMember == 1) {
                imageView_calling_follow.visibility = View.GONE
            } else {
                imageView_calling_follow.visibility = View.VISIBLE
            }
        }

        imageView_calling_follow.setOnClickListener(FollowClickListener(this))

        // Minimizing posts CallEvent(4) before finishing; the call itself is not ended here.
        imageView_calling_mini.setOnClickListener {
            reportEvent("TalkRetractableButtonCli")
            CallEvent(4).postEvent()
            finish()
        }

        // Both branches open the peer's profile and finish, differing only in whether the id comes
        // from heUid or hangUpId.
        iv_left_head.setOnClickListener {
            reportEvent("TalkUserHeadCli")
            if (heUid != null) {
                CallEvent(4).postEvent()
                // 进入主页
                UnicoPersonalInfoActivity.start(this, heUid!!.toInt())
                finish()
            } else {
                CallEvent(4).postEvent()
                // 进入主页
                UnicoPersonalInfoActivity.start(this, AppRtmCallManager.callInfoB.hangUpId)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The final elapsedSecs is posted before the listeners and intervals are torn down. The
        // intervals are disposed so their ticks stop touching the views after destroy.
        CallTimeEvent(elapsedSecs).postEvent()
        RtcManager.removeEventHandler(rtcListener)
        AppRtmCallManager.removeEventListener(rtmListener)
        imageView_calling_hangup.setOnClickListener(null)
        imageView_calling_mic_status.setOnClickListener(null)
        imageView_calling_speaker_status.setOnClickListener(null)
        txt_make_call_change.setOnClickListener(null)
        imageView_calling_follow.setOnClickListener(null)
        imageView_calling_mini.setOnClickListener(null)
        iv_left_head.setOnClickListener(null)
        timeDisposable?.dispose()
        scrollDisposable?.dispose()
    }

    // Back follows the same path as the minimize button instead of the default back handling, and
    // returns false after finishing.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CallEvent(4).postEvent()
            reportEvent("TalkRetractableButtonCli")
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Each onResume registers the receiver once and the matching onPause unregisters it, so
        // the registrations stay paired.
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        registerReceiver(broadCastReceiver, intentFilter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(broadCastReceiver)
    }

    // This sets both the icon and RtcManager's speakerphone state, keeping them in step.
    private fun updateSpeakerUi(enabled: Boolean) {
        if (enabled) {
            imageView_calling_speaker_status.setImageResource(R.mipmap.icon_call_speaker_open)
        } else {
            imageView_calling_speaker_status.setImageResource(R.mipmap.icon_call_speaker_close)
        }
        RtcManager.setEnableSpeakerphone(enabled)
    }

    // Muted shows the closed-mic icon and stops sending local audio through RtcManager.
    private fun updateMicUi(muted: Boolean) {
        if (muted) {
            imageView_calling_mic_status.setImageResource(R.mipmap.icon_call_mic_close)
        } else {
            imageView_calling_mic_status.setImageResource(R.mipmap.icon_call_mic_open)
        }

        RtcManager.muteLocalAudioStream(muted)
    }
}
