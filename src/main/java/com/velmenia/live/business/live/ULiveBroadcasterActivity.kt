/*
 * Runs the broadcaster's own live room, either a multi-audio room or a video room depending on the
 * "liveType" extra, inside one fragment placed in the panel container. The companion start methods
 * build the room info from the current user and launch the activity only when that room number is
 * nonzero. onCreate prepares IM, releases the RTC engine, feeds panel offsets and window insets
 * into LiveViewModel and installs the fragment, while finish restarts the engine and releases IM,
 * beauty and chat caches. EventBus events, received only while resumed, record whether the room
 * was created and whether it ended, and these flags decide what back press does.
 */
package com.velmenia.live.business.live

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.ConfirmDialog as CommonDialog
import app.live.DebugLogger
import app.live.LiveEndEvent
import app.live.LiveRoomCreatedEvent
import app.live.RtcEngineFacade
import app.live.StatusBarUtil
import app.live.WatchConfigViewModel
import com.velmenia.live.R
import com.velmenia.live.business.live.base.LivePageBehavior
import com.velmenia.live.business.live.base.MultiAudioLiveFragment
import com.velmenia.live.business.live.base.VideoLiveBroadcasterFragment
import com.velmenia.live.business.live.beauty.BeautyHelper
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.multiaudio.im.IMChatHelper
import com.velmenia.live.business.live.multiaudio.im.LiveChatViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.live.utils.SoftKeyBoardHelper
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.ui.PureBaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ULiveBroadcasterActivity: PureBaseActivity() {
    private val logger by lazy { DebugLogger(javaClass.simpleName, false) }
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(LiveViewModel::class.java)
    }
    private val roomViewModel by lazy {
        ViewModelProviders.of(this).get(LiveRoomViewModel::class.java)
    }
    /**
     * Asks the same activity-scoped provider for the same class as roomViewModel, so both names
     * refer to one LiveRoomViewModel instance.
     */
    private val videoRoomViewModel by lazy {
        ViewModelProviders.of(this).get(LiveRoomViewModel::class.java)
    }
    private val audioRoomViewModel by lazy {
        ViewModelProviders.of(this).get(LiveMultiAudioRoomViewModel::class.java)
    }
    private val userTaskViewModel by lazy {
        ViewModelProviders.of(this).get(WatchConfigViewModel::class.java)
    }
    private val chatViewModel by lazy {
        ViewModelProviders.of(this).get(LiveChatViewModel::class.java)
    }
    /**
     * Built by createRoomInfo in the companion start methods and passed under "live_info".
     */
    private val initialRoomInfo by lazy { intent.getParcelableExtra<LiveListPageBean.LiveItemPageBean>(
        "live_info") }
    // 1 is a multi-audio room, any other value a video room
    private val liveType by lazy { intent.getIntExtra("liveType", 0) }
    /**
     * Mirrors chatViewModel.inputState; while true, back press takes the default path instead of
     * asking to end the live.
     */
    private var isBusy = false
    /**
     * Set by LiveEndEvent; once true, back press no longer shows the end-live confirmation.
     */
    private var liveEnded = false

    companion object {

        fun startVideoRoom(context: FragmentActivity) {
            val info = createRoomInfo(0)
            // A room number of 0 is treated as having no room: the user sees a toast asking to log
            // in again and no activity is started.
            if (info.roomNo == 0) {
                showToast(R.string.please_login_again_to_activate_your_audio_room)
                return
            } else {
                context.startActivity(
                    Intent(context, ULiveBroadcasterActivity::class.java)
                        .putExtra("live_info", info)
                        .putExtra("liveType", 0)
                )
            }
        }

        fun startAudioRoom(context: FragmentActivity) {
            val info = createRoomInfo(1)
            // Same check as for video rooms, but the number comes from the user's voice room
            // number because createRoomInfo is called with 1.
            if (info.roomNo == 0) {
                showToast(R.string.please_login_again_to_activate_your_audio_room)
                return
            } else {
                context.startActivity(
                    Intent(context, ULiveBroadcasterActivity::class.java)
                        .putExtra("live_info", info)
                        .putExtra("liveType", 1)
                )
            }
        }

        // Audio rooms use the user's voice room number, video rooms the regular one
        fun createRoomInfo(liveType: Int) = LiveListPageBean.LiveItemPageBean(
            getUser().roomId,
            if (liveType == 1) getUser().voiceRoomNo else getUser().roomNo,
            getUser().id,
            getUser().nickName,
            getUser().profilePicture,
            "",
            roomType = liveType
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // IM is initialized and the RTC engine released before the layout is built; finish
        // reverses both by restarting the engine and releasing IM.
        IMManager.initialize()
        RtcEngineFacade.release()
        setContentView(R.layout.activity_ulive_broadcaster)
        SoftKeyBoardHelper.addLayoutListener(this)
        setupInsets()
        // If the panel view has no LivePageBehavior this yields null and no offset listener is
        // attached.
        LivePageBehavior.from(findViewById<View>(R.id.panelController))?.let {
            it.setOffsetListener(object : LivePageBehavior.OffsetListener {
                override fun onOffsetChanged(offset: Int) {
                    viewModel.updatePanelOffset(offset)
                }
            })
        }
        chatViewModel.inputState.observe(this, Observer {
            isBusy = it
        })
        // The fragment is created only after the observers are set, and createBroadcastFragment
        // stores the room info in a view model before the fragment exists.
        val fragment = createBroadcastFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.panelController, fragment)
            .commit()
        // -1 matches the position passed to the fragment, marking the single broadcaster page
        // rather than a list position.
        viewModel.selectPage(-1)
        userTaskViewModel.loadWatchConfig()
    }

    /**
     * Registers the initial room info, keyed by room number, in the view model matching the room
     * type before building the fragment; audio rooms are opened with role 1.
     */
    fun createBroadcastFragment(): Fragment = if (liveType == 1) {
        audioRoomViewModel.putRoomFromListItem(initialRoomInfo.roomNo, initialRoomInfo)
        MultiAudioLiveFragment.newInstance(
            position = -1,
            roomNo = initialRoomInfo.roomNo,
            roomId = initialRoomInfo.roomId,
            owner = initialRoomInfo.roomOwnerId,
            role = 1
        )
    } else {
        videoRoomViewModel.insertRoomInfo(initialRoomInfo.roomNo, initialRoomInfo)
        VideoLiveBroadcasterFragment.newInstance(
            position = -1,
            roomNo = initialRoomInfo.roomNo,
            ownerId = initialRoomInfo.roomOwnerId
        )
    }

    /**
     * Reads the flag that the LiveRoomCreatedEvent handler writes into this activity's own intent.
     */
    fun hasPreCreated() = intent.getBooleanExtra("has_pre_created", false)
    override fun onBackPressed() {
        // The confirmation appears only when a room was created, it has not ended and chat input
        // is not active. For example, created with the input closed shows the dialog, while not
        // yet created simply leaves.
        if (isBusy || liveEnded || !hasPreCreated()) {
            super.onBackPressed()
        } else {
            showEndLiveDialog()
        }
    }

    fun showEndLiveDialog() {
        CommonDialog.Builder(this).apply {
            setMessage(getString(R.string.are_you_end_live))
            setPositiveButton(getString(R.string.confirm), DialogInterface.OnClickListener { _, _ ->
                if (liveType != 1) {
                    // Video rooms end through fetchLiveEndInfo on the shared LiveRoomViewModel,
                    // audio rooms through endLive, both for the initial room number.
                    roomViewModel.fetchLiveEndInfo(this@ULiveBroadcasterActivity, this@ULiveBroadcasterActivity, initialRoomInfo.roomNo)
                } else {
                    audioRoomViewModel.endLive(this@ULiveBroadcasterActivity, this@ULiveBroadcasterActivity, initialRoomInfo.roomNo)
                }
            })
            setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { _, _ -> })
        }.show()
    }

    /**
     * Stores the flag in the intent extras rather than in a field, so hasPreCreated reads it from
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveRoomCreatedEvent) { intent.putExtra("has_pre_created", true) }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveEndEvent) { liveEnded = true }

    override fun onResume() {
        super.onResume()
        // Registration lasts only from onResume to onPause, so events posted while the activity is
        // paused are not delivered here.
        EventBus.getDefault().register(this)
        StatusBarUtil.applyImmersiveMode(this, true, false, liveType != 1, true)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Cleanup runs after super.finish, undoing the setup done in onCreate, including removing the
     * keyboard layout listener added there.
     */
    override fun finish() {
        super.finish()
        RtcEngineFacade.startEngine()
        IMManager.release()
        BeautyHelper.release()
        IMChatHelper.clearCaches()
        SoftKeyBoardHelper.removeLayoutListener(this)
    }

    fun setupInsets() {
        // The insets are returned unchanged after being handed to the view model, so child views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<FrameLayout>(R.id.liveContainer)) { _, insets ->
            viewModel.updateWindowInsets(insets)
            insets
        }
    }
}
