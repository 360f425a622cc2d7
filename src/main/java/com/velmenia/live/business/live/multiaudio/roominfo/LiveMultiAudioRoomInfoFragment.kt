/*
 * Shows the header of one page in a paged multi-audio live room: the owner's avatar and frame,
 * name, coin total, introduction and member avatars, plus buttons that open member, detail, rank
 * and intro dialogs. Activity-scoped view models drive it. `currentPosition` decides whether this
 * page is active. While it is, the page listens for gift IM messages, polls member data on a timer
 * and renders room and member data picked out of maps by `roomNo`. While it is not, the page stops
 * both and hides its header. Intro edits arrive as sticky EventBus events while resumed and are
 * passed to the room view model.
 */
package com.velmenia.live.business.live.multiaudio.roominfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.AppConfig
import app.live.AudioRoomIntroEditEvent
import androidx.transition.TransitionManager
import app.live.DelayedLoadFragment
import app.live.ImTransAdapter
import app.live.ImageUtils
import app.live.IntroPopup
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.multiaudio.rank.LiveMultiAudioRank2DialogFragment
import com.velmenia.live.business.live.multiaudio.rank.LiveMultiAudioRank3DialogFragment
import com.velmenia.live.business.live.multiaudio.roominfo.member.LiveMultiAudioMemberDetailDialogFragment
import com.velmenia.live.business.live.multiaudio.roominfo.memberlist.LiveMultiAudioMemberListDialogFragment
import com.velmenia.live.business.live.video.roominfo.memberlist.LiveMemberListViewModel
import app.live.DebugLogger
import com.velmenia.live.core.utils.analyticsReportWithArg
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.data.been.IMTransInfo
import com.velmenia.live.data.been.LiveMultiAudioRoomInfo
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveMultiAudioRoomInfoFragment : DelayedLoadFragment() {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    /**
     * All three view models are scoped to the activity, so every page of the pager observes the
     * same instances and must filter their data by its own position or `roomNo`.
     */
    val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }

    private val roomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveMultiAudioRoomViewModel::class.java) }

    private val memberViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveMemberListViewModel::class.java) }

    /**
     * `getInt` returns 0 for a missing key, so these `!!` only throw when the fragment has no
     * arguments Bundle at all; `newInstance` always sets all four keys.
     */
    private val roomNo by lazy { arguments?.getInt("extra_room_no")!! }

    private val roomId by lazy { arguments?.getInt("extra_room_id")!! }

    private val roomOwnerId by lazy { arguments?.getInt("extra_room_owner_id")!! }

    /**
     * Compared with `currentPosition` to decide whether this page is the active one.
     */
    private val selfPosition by lazy { arguments?.getInt("position")!! }

    companion object {
        fun newInstance(position: Int, roomNo: Int, roomId: Int, roomOwnerId: Int) = LiveMultiAudioRoomInfoFragment().apply {
            arguments = Bundle().apply {
                putInt("position", position)
                putInt("extra_room_no", roomNo)
                putInt("extra_room_id", roomId)
                putInt("extra_room_owner_id", roomOwnerId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.v("$this onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        logger.v("$this onCreateView")
        return inflater.inflate(R.layout.fragment_live_multi_audio_room_info, container, false)
    }

    /**
     * Builds a fresh array through `requireView()` on each access, so it may only be read while
     * the view exists.
     */
    private val funcMenuViews: Array<View>
        get() = arrayOf<View>(requireView().findViewById<LiveMultiAudioRoomMemberLayout>(R.id.members), requireView().findViewById<View>(R.id.streamerInfo), requireView().findViewById<TextView>(R.id.coins), requireView().findViewById<ImageView>(R.id.rank), requireView().findViewById<TextView>(R.id.intro))

    private fun setUpViews() {
        requireView().findViewById<View>(R.id.members).setThrottleClickListener {
            analyticsReportWithArg("ViewerListBtnCli", 2.toString())
            LiveMultiAudioMemberListDialogFragment.newInstance(roomNo).show(childFragmentManager)
        }
        requireView().findViewById<View>(R.id.streamerInfo).setThrottleClickListener {
            analyticsReportWithArg("BroadcasterAvatarCli", 2.toString())
            LiveMultiAudioMemberDetailDialogFragment.newInstance(roomNo, roomOwnerId).show(childFragmentManager)
        }
        requireView().findViewById<View>(R.id.coins).setThrottleClickListener {
            analyticsReportWithArg("ContributesCli", 2.toString())
            LiveMultiAudioRank2DialogFragment.newInstance(roomNo).show(childFragmentManager)
        }
        requireView().findViewById<View>(R.id.rank).setThrottleClickListener {
            LiveMultiAudioRank3DialogFragment.newInstance(roomNo).show(childFragmentManager)
        }
        requireView().findViewById<View>(R.id.intro).setThrottleClickListener { v ->
            if (roomOwnerId == getUser().id) {
                LiveMultiAudioRoomEditIntroActivity.start(v.context, roomInfo?.introduction
                        ?: "")
            } else {
                (roomInfo?.introduction.let { intro -> if (intro.isNullOrEmpty()) requireView().findViewById<TextView>(R.id.intro).context.getString(R.string.nothing) else roomInfo?.introduction }).let { intro ->
                    IntroPopup.PopupBuilder(v.context).apply {
                        setText(intro ?: "")
                        show(requireView().findViewById<TextView>(R.id.intro))
                    }
                }
            }
        }
        // These views stay disabled until the room info observer below sees data for this room, so
        // the dialogs cannot be opened earlier.
        funcMenuViews.forEach { it.isEnabled = false }
        resetHeaderViews()
    }

    /**
     * Clears the name and coins and puts the placeholder text in the intro view.
     */
    private fun resetHeaderViews() {
        requireView().findViewById<TextView>(R.id.roomName).text = ""
        requireView().findViewById<TextView>(R.id.coins).text = ""
        requireView().findViewById<TextView>(R.id.intro).let { it.text = it.context.getString(R.string.room_introduction) }
    }

    // true while this page is the one at the selected position
    private var visible = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.v("$this onViewCreated")
        setUpViews()
        // Moves the header against the pager offset, e.g. an offset of 120 gives translationX
        // -120.
        viewModel.horizontalOffset.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ConstraintLayout>(R.id.roomInfoDecor).translationX = -it.toFloat()
        })
        viewModel.layoutTransition.observe(viewLifecycleOwner, Observer {
            // Animates the next layout change inside the header with the transition the view model
            // supplies.
            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.roomInfoDecor), it)
        })
        viewModel.currentPosition.observe(viewLifecycleOwner, Observer {
            // A null position counts as inactive. Clearing `roomInfo` makes a later intro tap fall
            // back to the empty or placeholder text.
            if (it == null || it != selfPosition) {
                IMManager.removeListener(giftListener)
                memberCountDisposable?.dispose()
                requireView().findViewById<ConstraintLayout>(R.id.roomInfoDecor).visibility = View.GONE

                funcMenuViews.forEach { v -> v.isEnabled = false }
                roomInfo = null
            } else {
                // On activation the gift listener is added and polling restarts; the header
                // content stays disabled until fresh room info arrives.
                IMManager.addListener(giftListener)
                requireView().findViewById<ConstraintLayout>(R.id.roomInfoDecor).visibility = View.VISIBLE
                startFixedMemberCountTask()
            }
            // Set after both branches run; the observers below drop every emission while this is
            // false.
            visible = it != null && it == selfPosition
        })
        roomViewModel.roomInfo.observe(viewLifecycleOwner, Observer {
            if (visible && it != null) {
                // The map holds entries for many rooms; only this page's `roomNo` entry is
                // rendered.
                it[roomNo]?.let { m ->
                    //set room info
                    m.roomInfo?.let { r -> setLiveRoomInfo(r) }
                    funcMenuViews.forEach { v -> v.isEnabled = true }
                    // Once the room has ended, member polling stops and only resumes when
                    // `currentPosition` emits this position again.
                    if (m.state == RoomState.LIVE_END) {
                        memberCountDisposable?.dispose()
                    }
                }
            }
        })
        memberViewModel.totalCount.observe(viewLifecycleOwner, Observer { m ->
            if (visible && m != null) {
                // Total count and avatars are looked up by this page's `roomNo` in the shared
                // maps.
                m[roomNo]?.let { requireView().findViewById<LiveMultiAudioRoomMemberLayout>(R.id.members).setTotalCount(it) }
            }
        })

        memberViewModel.memberAvatars.observe(viewLifecycleOwner, Observer { m ->
            if (visible && m != null) {
                m[roomNo]?.let { requireView().findViewById<LiveMultiAudioRoomMemberLayout>(R.id.members).set(it) }
            }
        })
    }

    private var memberCountDisposable: Disposable? = null
    private fun startFixedMemberCountTask() {
        // The period is in milliseconds and the first tick fires at once, e.g. with 5000 a request
        // goes out immediately and then every 5 seconds.
        val period = AppConfig.getInstance().roomMemberRefreshTimestamp.toLong()
        logger.v("$this startFixedMemberCountTask $period")
        // currentPosition can emit the same position again, so the old task is disposed to avoid
        // running two polls at once.
        memberCountDisposable?.dispose()
        memberCountDisposable = Observable.interval(0, period, TimeUnit.MILLISECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    logger.v("$this startFixedMemberCountTask onNext $it $period")
                    // Each tick asks the member view model for fresh data; the results reach this
                    // page through the `totalCount` and `memberAvatars` observers.
                    memberViewModel.request(true, roomId, roomNo)
                }
                .subscribe()
    }

    override fun onDestroyView() {
        logger.v("$this onDestroyView")
        // Polling and the IM listener are torn down here as well, since leaving the view does not
        // always pass through the inactive branch.
        memberCountDisposable?.dispose()
        IMManager.removeListener(giftListener)
        requireView().findViewById<View>(R.id.streamerInfo).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.coins).setOnClickListener(null)
        requireView().findViewById<LiveMultiAudioRoomMemberLayout>(R.id.members).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.rank).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.intro).setOnClickListener(null)
        super.onDestroyView()
    }

    /**
     * The event is sticky, so one posted while this fragment was paused, e.g. while the edit
     * activity was in front, is delivered when `onResume` registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: AudioRoomIntroEditEvent) {
        roomViewModel.editIntro(roomNo, event.intro)
        // Removing the sticky event stops the same edit from being applied again at the next
        // `onResume`.
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onPause() {
        super.onPause()
        // Registration is paired with `onResume`, so events are only received while resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    /**
     * Gift messages for other rooms are ignored; a matching one is handed to the room view model,
     * which then emits updated room info.
     */
    private val giftListener = object : ImTransAdapter() {
        override fun onGiftSent(data: IMTransInfo) {
            data.audioGiftSentInfo?.let {
                if (roomNo == it.roomNo) roomViewModel.applyGiftSentInfo(roomNo, it)
            }
        }
    }

    /**
     * The last room info shown. The intro click reads it, and it is null until data arrives or
     * after the page turns inactive.
     */
    private var roomInfo: LiveMultiAudioRoomInfo? = null

    private fun setLiveRoomInfo(d: LiveMultiAudioRoomInfo) {
        logger.v("$this setLiveRoomInfo $d")
        roomInfo = d
        // The avatar is requested at 35dp and the frame at 46dp, both converted to pixels.
        requireView().findViewById<RoundedImageView>(R.id.avatar).loadImage(ImageUtils.buildImageUrl(d.roomOwnerProfilePicture, dp2px(35), quality = 10))
        requireView().findViewById<ImageView>(R.id.avatarBorder).loadImage(ImageUtils.buildImageUrl(d.headframeUrl, dp2px(46)))
        requireView().findViewById<TextView>(R.id.roomName).text = d.roomOwnerNickName
        requireView().findViewById<TextView>(R.id.coins).text = d.goldBeanNum.toString()
        requireView().findViewById<TextView>(R.id.intro).let {
            // An empty introduction shows the `room_introduction` placeholder here, while the
            // popup for other users shows `nothing` instead.
            var intro = if (d.introduction.isNullOrEmpty()) it.context.getString(R.string.room_introduction) else d.introduction
            it.text = intro
        }
    }
}
