/*
 * Drives the chat public screen for one seat position of a multi-audio room, fed by IM callbacks
 * and by view models shared across the activity. The currentPosition observer is the switch. On
 * reaching selfPosition it registers imHandler, joins the channel, clears the list and posts a
 * system tip. On leaving it unregisters, leaves, cancels timers, hides the panel and resets
 * loaded. Room info that arrives while in the room enables the menu and, through sendPendingEvent,
 * replays a joined event already received, which sends signed IM data now and again after a
 * configured delay.
 */
package com.velmenia.live.business.live.multiaudio.im

import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.appcompat.app.AlertDialog
import app.live.AppConfig
import app.live.AtEvent
import app.live.ChatLayoutHelper
import app.live.ChatLayoutState
import app.live.DebugLogger
import app.live.DelayedLoadFragment
import app.live.IMMessage
import app.live.IMMessageFactory
import app.live.ImRawSender
import app.live.ImTransAdapter
import app.live.ImageUtils
import app.live.LiveRoomJoinedEvent
import app.live.RequestThrottle
import app.live.SessionManager
import app.live.Spanny
import app.live.VipSpanDecorator
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.bumptech.glide.Glide
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.im.IMMessageType
import com.velmenia.live.business.live.im.IMRecyclerView
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.multiaudio.LiveMultiAudioViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.member.LiveMultiAudioMemberDetailDialogFragment
import com.velmenia.live.business.live.utils.LiveLightHelper
import com.velmenia.live.business.live.utils.SoftKeyBoardHelper
import com.velmenia.live.business.live.utils.sensitive.SensitiveFilterHelper
import com.velmenia.live.business.live.video.roominfo.memberlist.LiveMemberListViewModel
import com.velmenia.live.core.utils.analyticsReportWithArg
import com.velmenia.live.core.utils.createColoredText
import com.velmenia.live.core.utils.getAppContext
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.getScaledDrawable
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.core.utils.runOnUiThread
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.core.utils.extensions.scrollToBottom
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.IMTransInfo
import com.velmenia.live.data.been.LiveEndInfoBean
import com.velmenia.live.data.been.LiveMultiAudioInfo
import com.velmenia.live.data.been.UserListBean
import com.velmenia.live.data.been.live.multiaudio.LiveSeatInfo
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Chat panel for one seat position of a multi-audio room. It joins the IM channel for roomNo only
 * while viewModel.currentPosition equals selfPosition, and leaves it when the position moves away.
 */
class LiveMultiAudioChatFragment : DelayedLoadFragment() {
    private val logger by lazy { DebugLogger(javaClass.simpleName) }
    /**
     * Latest info for roomNo taken from roomViewModel.roomInfo, stored only while inRoom; until it
     * arrives, a joined event is only marked pending and sends nothing.
     */
    private var multiAudioInfo: LiveMultiAudioInfo? = null
    /**
     * Read lazily from the arguments set by newInstance; the !! throws if the fragment was created
     * without arguments.
     */
    private val selfRole by lazy { arguments!!.getInt("self_role") }
    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }
    private val selfPosition by lazy { arguments!!.getInt("position") }
    /**
     * View models are taken from requireActivity(), so every fragment of the same activity shares
     * these instances and their LiveData.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity())
            .get(LiveViewModel::class.java)
    }

    private val roomViewModel by lazy<LiveMultiAudioRoomViewModel> {
        ViewModelProviders.of(requireActivity())
            .get(LiveMultiAudioRoomViewModel::class.java)
    }
    private val memberViewModel by lazy {
        ViewModelProviders.of(requireActivity())
            .get(LiveMemberListViewModel::class.java)
    }
    private val chatViewModel by lazy {
        ViewModelProviders.of(requireActivity())
            .get(LiveChatViewModel::class.java)
    }

    /**
     * Fixed 10dp offset passed together with the keyboard height to chatViewModel.expandA and
     * collapseA.
     */
    private val fixedOffset by lazy {
        dp2px(10)
    }

    /**
     * True only while the last currentPosition value equalled selfPosition; it gates the leave
     * branch and all room-info handling.
     */
    private var inRoom = false

    private val multiAudioViewModel by lazy {
        ViewModelProviders.of(requireActivity())
            .get(LiveMultiAudioViewModel::class.java)
    }

    /**
     * Resolved from the view on first access and holding only menuChat; disabled on view creation
     * and on leaving, enabled once room info with roomInfo arrives.
     */
    private val funcMenuViews by lazy<Array<TextView>> {
        arrayOf(
            requireView().findViewById<TextView>(R.id.menuChat)
        )
    }
    /**
     * Seats for roomNo, replaced on every roomSeatInfos change; null when the map or the entry for
     * roomNo is missing.
     */
    private var seatList: List<LiveSeatInfo>? = null

    private val adapter by lazy { ULiveIMChatAdapter() }

    /**
     * Only "adapter_item_clicked" carrying an IMMessage is handled; other actions, or a payload of
     * another type, are ignored.
     */
    private fun handleAdapterListener(action: String, data: Any?) {
        @Suppress("NON_EXHAUSTIVE_WHEN")
        when (action) {
            "adapter_item_clicked" -> {
                (data as? IMMessage)?.let {
                    onAdapterItemClicked(it)
                }
            }
        }
    }

    /**
     * Opens the member detail dialog for the message's sender; messages without a user, such as
     * system and upgrade tips, do nothing on click.
     */
    private fun onAdapterItemClicked(it: IMMessage) {
        it.user?.let {
            LiveMultiAudioMemberDetailDialogFragment
                .newInstance(roomNo, it.id)
                .show(childFragmentManager)
        }
    }


    /**
     * initText prefills the input, as AtEvent does; the menu button passes none.
     */
    private fun showInputDialog(initText: String? = null) {
        LiveMultiAudioInputDialogFragment.newInstance(roomNo, selfRole, initText)
            .show(childFragmentManager)
    }


    /**
     * Registered in onViewCreated and removed in onDestroyView, so keyboard changes only move the
     * list while a view exists.
     */
    private val softKeyBoardListener = object : SoftKeyBoardHelper.KeyBoardListener {
        override fun onKeyboardShow(height: Int) {
            logger.info("SoftKeyBoardHelper keyBoardShow $height")
            chatViewModel.expandA(height, fixedOffset)
        }

        override fun onKeyboardHide(height: Int) {
            logger.info("SoftKeyBoardHelper keyBoardHide $height")
            chatViewModel.collapseA(height, fixedOffset)
        }
    }
    /**
     * Set by every joined event and never cleared here, so each time loaded goes from false to
     * true again after re-entering the position, the joined handling runs again.
     */
    private var hasPendingEvent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.info("$this onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logger.info("$this onCreateView")

        return inflater.inflate(
            R.layout.fragment_live_multi_audio_chat,
            container,
            false
        )
    }

    /**
     * Undoes what onViewCreated and the join branch registered; it runs before super.onDestroyView
     * so requireView still returns the view.
     */
    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        adapter.setActionListener(null)
        requireView().findViewById<TextView>(R.id.menuChat)
            .let { it.setOnClickListener(null) }
        // Removes imHandler even when the position was never left, so IM callbacks stop with the
        // view.
        IMManager.removeListener(imHandler)
        SoftKeyBoardHelper.removeListener(softKeyBoardListener)
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logger.info("$this onViewCreated")
        SoftKeyBoardHelper.addListener(softKeyBoardListener)

        // A throttled click reports the analytics event and opens the input dialog with no initial
        // text.
        requireView().findViewById<TextView>(R.id.menuChat).setThrottleClickListener {
            analyticsReportWithArg("LiveMsgCli", 2.toString())
            showInputDialog()
        }

        // The adapter instance is lazy and outlives the view, so the listener is set again on each
        // view creation after onDestroyView cleared it.
        requireView().findViewById<IMRecyclerView>(R.id.imMessages).also {
            it.adapter = adapter
            adapter.setActionListener(::handleAdapterListener)
        }

        // Menu stays disabled until room info with a non-null roomInfo arrives for roomNo while in
        // the room.
        for (it in funcMenuViews) {
            it.isEnabled = false
        }

        // The offset is negated: a horizontalOffset of 30 shifts chatDecor 30 pixels to the left.
        viewModel.horizontalOffset.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(it: Int) {
                requireView().findViewById<ConstraintLayout>(R.id.chatDecor)
                    .translationX = -it.toFloat()
            }
        })
        viewModel.chatLayout.observe(viewLifecycleOwner, object : Observer<ChatLayoutState> {
            override fun onChanged(it: ChatLayoutState) {
                ChatLayoutHelper.applyState(requireView().findViewById<ConstraintLayout>(R.id.chatDecor), it)
            }
        })
        // Sets the message list height in pixels to the shared public screen height.
        viewModel.publicScreenHeight.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(it: Int) {
                logger.info("${this@LiveMultiAudioChatFragment} updatePublicScreenHeight it")
                requireView().findViewById<IMRecyclerView>(R.id.imMessages)
                    .apply {
                        // Reassigning layoutParams through the setter requests a new layout;
                        // changing the height field alone would not.
                        val layoutParams = this.layoutParams
                        layoutParams.height = it
                        this.layoutParams = layoutParams
                    }
            }
        })
        // Example with selfPosition 2: value 2 joins; then 3 leaves because inRoom is true; then
        // null does nothing because inRoom is already false.
        viewModel.currentPosition.observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(it: Int?) {
                if (it == null || it != selfPosition) {
                    if (inRoom) {
                        IMManager.removeListener(imHandler)
                        IMManager.leaveChannel(roomNo.toString())
                        // clear cancels pending delayed sends but, unlike dispose, leaves
                        // joinedTimers usable for the next join.
                        joinedTimers.clear()

                        requireView().findViewById<ConstraintLayout>(R.id.chatDecor)
                            .visibility = View.GONE

                        for (it in funcMenuViews) {
                            it.isEnabled = false
                        }

                        // Reset so the next room info after a rejoin runs sendPendingEvent again.
                        loaded = false
                    }
                } else {
                    // Registers imHandler, then joins the channel named by roomNo as a string with
                    // selfRole.
                    IMManager.addListener(imHandler)
                    IMManager.joinChannel(roomNo.toString(), selfRole)

                    ChatLayoutHelper.prepareInput(view)
                    requireView().findViewById<ConstraintLayout>(R.id.chatDecor)
                        .visibility = View.VISIBLE

                    // Clears earlier messages and seeds the list with the system tip on each
                    // entry.
                    showSystemWarning()
                    tryFixPublicScreenLayout()
                }

                // Computed after the branch, so the leave branch above still sees the previous
                // value.
                inRoom = it != null && it == selfPosition
            }
        })

        // The map is keyed by room number; changes are ignored entirely while this position is not
        // current.
        roomViewModel.roomInfo.observe(viewLifecycleOwner, object : Observer<Map<Int, LiveMultiAudioInfo>?> {
            override fun onChanged(it: Map<Int, LiveMultiAudioInfo>?) {
                if (inRoom) {
                    // Only an entry with a non-null roomInfo enables the menu; an entry without it
                    // is still stored below.
                    if (it?.get(roomNo)?.roomInfo != null) {

                        for (it in funcMenuViews) {
                            it.isEnabled = true
                        }

                    }

                    // Stores the entry and tries sendPendingEvent, which does work only on its
                    // first call after loaded was reset.
                    it?.get(roomNo)?.also {
                        multiAudioInfo = it
                        sendPendingEvent()
                    }

                }
            }
        })

        // offsetA is negated for translationY: a value of 120 lifts the message list 120 pixels.
        chatViewModel.offsetA.observe(viewLifecycleOwner, object : Observer<Float> {
            override fun onChanged(it: Float) {
                logger.info("  imMessages.translationY ${-it}")

                requireView().findViewById<IMRecyclerView>(R.id.imMessages)
                    .translationY = -it
            }
        })

        // While input is active the menu button turns INVISIBLE, keeping its space in the layout
        // rather than collapsing it.
        chatViewModel.inputState.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(it: Boolean) {
                requireView().findViewById<TextView>(R.id.menuChat).visibility =
                    if (it) View.INVISIBLE else View.VISIBLE
            }
        })
        // Keeps seatList in step with the seat map for roomNo.
        multiAudioViewModel.roomSeatInfos.observe(viewLifecycleOwner, object : Observer<Map<Int, List<LiveSeatInfo>>?> {
            override fun onChanged(it: Map<Int, List<LiveSeatInfo>>?) {
                seatList = it?.get(roomNo)
            }
        })

    }

    /**
     * False until the first room info since entering the position; gates sendPendingEvent to one
     * run per entry.
     */
    private var loaded = false

    /**
     * Holds the delayed encrypted-send subscriptions; cleared when leaving the position and in
     * onDestroy.
     */
    private val joinedTimers = CompositeDisposable()

    /**
     * Delivered on the main thread while resumed. It marks the event pending; with info known it
     * sends the cached message at once and schedules sendEncrypted after roomJoinedLiveTimestamp
     * milliseconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveRoomJoinedEvent) {
        hasPendingEvent = true
        multiAudioInfo?.let {
            // Without carryIM no raw message is sent, yet the delayed send below is still
            // scheduled and checks carryIM again when it fires.
            it.carryIM?.let { im ->
                IMMessageFactory
                    .buildCachedMessage(roomNo, im.aseSignature, im.rsaSignature)
                    ?.let {
                        // The raw send happens only when both buildCachedMessage and toJson2
                        // return non-null.
                        it.toJson2()?.let { ImRawSender.instance.sendRaw(it) }
                    }
            }

            // Example: a roomJoinedLiveTimestamp of 3000 fires about three seconds later; the
            // timer waits off the main thread and the check runs on the main thread.
            Observable.timer(
                AppConfig.getInstance().roomJoinedLiveTimestamp,
                TimeUnit.MILLISECONDS
            )
                .subscribeOnIO().observeOnMain().doOnNext {
                    // Skipped when RequestThrottle reports a recent request for roomNo; the
                    // current multiAudioInfo is read again at fire time, not captured earlier.
                    if (!RequestThrottle.isRecentRequest(roomNo)) {
                        multiAudioInfo?.carryIM?.let {
                            IMManager.sendEncrypted(roomNo, it.aseSignature, it.rsaSignature)
                        }
                    }
                }.subscribe().also { joinedTimers.add(it) }
        }
    }

    /** Pending delayed sends end with the fragment. */
    override fun onDestroy() {
        joinedTimers.clear()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        logger.info("$this onPause")
        // Paired with register in onResume, so both @Subscribe handlers run only between onResume
        // and onPause.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        logger.info("$this onResume")
        EventBus.getDefault().register(this)
    }

    /**
     * Maps IM callbacks to public screen rows or to calls on the room, member and seat view
     * models; adapter changes go through runOnUiThread.
     */
    private val imHandler = object : ImTransAdapter() {

        // Null or empty content is dropped. The filter is skipped only when data.sensi is set and
        // the sender is the current user; every other message is filtered.
        override fun onChat(data: IMTransInfo) {
            logger.info("imHandler onChat content ${data.content} ")
            if (!data.content.isNullOrEmpty()) {

                addToPublicScreen(
                    IMMessage(
                        type = IMMessageType.CHAT,
                        text = createColoredText(
                            content = if (data.sensi && data.user?.id == getUser().id) {
                                data.content
                            } else {
                                SensitiveFilterHelper.filterText(
                                    data.content
                                )
                            }, color = data.contentColor
                        ),
                        user = data.user
                    )
                )

                // Each shown chat message records the current time with LiveLightHelper.
                LiveLightHelper.setLastMatchTime(System.currentTimeMillis())
            }
        }

        // Any seat change reloads seat info for roomNo, which reaches seatList through
        // roomSeatInfos.
        override fun onSeatChanged(data: IMTransInfo) {
            multiAudioViewModel.loadSeatInfo(roomNo)
        }

        // The message is added even after the view is gone; only the scroll needs the view and is
        // skipped when it is null.
        fun addToPublicScreen(data: IMMessage) {
            runOnUiThread {
                adapter.addMessage(data)
                view?.findViewById<IMRecyclerView>(R.id.imMessages)?.run {
                    scrollToBottom()
                }
            }
        }

        // If the kicked user is the current user, the content is logged and the activity finishes;
        // otherwise the kicked user's id goes to memberViewModel.onTotalCountChanged.
        override fun onKickOutRoom(data: IMTransInfo) {
            if (getUser().id == data.user?.id) {
                runOnUiThread {
                    data.content?.let { logDebug(it) }
                    activity?.finish()
                }
            } else {
                data.user?.id?.let {
                    memberViewModel.onTotalCountChanged(roomNo, it)
                }
            }

        }

        // Shown for local events and for other users' entries; a non-local entry of the current
        // user is ignored. The row shows badges, then the nickname colored by vipLevel with a
        // fixed fallback, then the join text.
        override fun onEnterRoom(data: IMTransInfo) {
            if (data.local || getUser().id != data.user?.id) {
                addToPublicScreen(
                    IMMessage(type = IMMessageType.ACTION, action = Spanny().apply {
                        VipSpanDecorator.appendBadges(getAppContext(), this, data.user, false)
                        data.user?.nickName?.let {
                            append(
                                it,
                                ForegroundColorSpan(
                                    IMChatHelper.getLevelColor(
                                        data.user?.vipLevel,
                                        0xffbebec4.toInt()
                                    )
                                )
                            )
                        }
                        append(" ")
                        append(
                            getResString(R.string.join_the_live),
                            ForegroundColorSpan(parseColor("#4CBCFE"))
                        )
                    }, user = data.user)
                )
                // The member count grows only when the user converts to a list entry; a null
                // conversion adds nothing.
                runOnUiThread {
                    data.user?.let {
                        UserListBean.ContentBean.from(it)?.let {
                            memberViewModel.incrementTotalCount(roomNo, it)
                        }
                    }
                }
            }

        }

        // For the current user, memberLevel is saved into the stored user bean; a null memberLevel
        // returns early and skips the tip too. For other users the tip is always posted.
        override fun onUserUpgrade(data: IMTransInfo) {
            if (getUser().id == data.user?.id) {
                val vipLv = data.user?.memberLevel?:return
                /**   after upgrade, update UserBean */
                AppConfig.getInstance().saveUserBean(getUser().copy(memberLevel = vipLv))
            }

            /**  display upgrade message in the public screen ***/
            addToPublicScreen(
                IMMessage(
                    type = IMMessageType.TIP,
                    text = Spanny().apply {
                        // String.format prints null arguments as "null", so a missing user shows
                        // that text in the tip.
                        append(String.format(
                            getString(R.string.upgraded_tip),
                            data.user?.nickName,
                            data.user?.memberLevel
                        ))
                    }
                )
            )
        }

        // Only "setHost" and "setAdmin" with a non-null operator produce a row; other types are
        // ignored.
        override fun onRoleStateChanged(imTransInfo: IMTransInfo) {
            imTransInfo.audioStateChangedInfo?.let {

                if (it.type == "setHost") {
                    if (it.operator != null) {
                        addToPublicScreen(
                            IMMessage(type = IMMessageType.ACTION, action = Spanny().apply {
                                // The first flag equal to 1, checked in the order owner, admin,
                                // host, picks the icon; with none set, only the space and the text
                                // are added.
                                if (it.operator.isOwner == 1) {
                                    getScaledDrawable(R.mipmap.identity_broadcast)?.let {
                                        // The ImageSpan draws the drawable in place of the
                                        // placeholder text; a null drawable drops both.
                                        append("broadcaster", ImageSpan(it))
                                    }
                                } else if (it.operator.isAdmin == 1) {
                                    getScaledDrawable(R.mipmap.identity_admin)?.let {
                                        append("admin", ImageSpan(it))
                                    }
                                } else if (it.operator.isHost == 1) {
                                    getScaledDrawable(R.mipmap.identity_host)?.let {
                                        append("host", ImageSpan(it))
                                    }
                                }

                                append(" ")
                                append(
                                    String.format(
                                        getResString(R.string.xxx_sets_xxx_as_the_room_presenter),
                                        it.operator.nickName,
                                        it.recipientNickName
                                    )
                                )
                            })
                        )
                    }
                } else if (it.type == "setAdmin") {
                    // Same layout as the presenter row, using the administrator string.
                    it.operator?.let { operator ->
                        addToPublicScreen(
                            IMMessage(type = IMMessageType.ACTION, action = Spanny().apply {
                                if (operator.isOwner == 1) {
                                    getScaledDrawable(R.mipmap.identity_broadcast)?.let {
                                        append("broadcaster", ImageSpan(it))
                                    }
                                } else if (operator.isAdmin == 1) {
                                    getScaledDrawable(R.mipmap.identity_admin)?.let {
                                        append("admin", ImageSpan(it))
                                    }
                                } else if (operator.isHost == 1) {
                                    getScaledDrawable(R.mipmap.identity_host)?.let {
                                        append("host", ImageSpan(it))
                                    }
                                }

                                append(" ")
                                append(
                                    String.format(
                                        getResString(R.string.xxx_sets_xxx_as_the_room_administrator),
                                        operator.nickName,
                                        it.recipientNickName
                                    )
                                )
                            })
                        )
                    }
                }
            }
        }

        // Passes the reported gold balance to the room view model for roomNo.
        override fun onGoldBalanceChanged(imTransInfo: IMTransInfo) {
            imTransInfo.user?.also { user ->
                roomViewModel.updateGoldBeanNum(roomNo, user.goldBalance)
            }
        }


        // With selfRole equal to 1 it shows a toast, logs out and finishes; any other role records
        // live end info with status 1.
        override fun onForceUnderLogin() {
            if (selfRole == 1) {
                runOnUiThread {
                    showToast(R.string.ban_infor)
                    SessionManager.logout()
                    activity?.finish()
                }
            } else {
                roomViewModel.applyLiveEndInfo(roomNo, LiveEndInfoBean(status = 1))
            }
        }

        // Only selfRole equal to 1 reacts: a dialog that can't be dismissed, whose OK finishes the
        // activity; other roles ignore the error.
        override fun onError(msg: String) {
            if (selfRole == 1) {
                runOnUiThread {
                    activity?.also {
                        AlertDialog.Builder(it).apply {
                            setCancelable(false)
                            setTitle(getString(R.string.tip))
                            setMessage(msg)
                            setPositiveButton(getString(R.string.ok)) { _, _ ->
                                activity?.finish()
                            }
                            show()
                        }

                    }

                }
            }
        }

        // Handled only for this room and while a context exists. Glide's submit().get() blocks
        // until the bitmap loads and may not run on the main thread, so rows are built on a new
        // thread, one per receiving member.
        override fun onGiftSent(data: IMTransInfo) {
            data.audioGiftSentInfo?.also { giftInfo ->
                if (roomNo == giftInfo.roomNo) {
                    context?.also { context -> Thread { try {
                        giftInfo.receiveMemberListInfo.map { member ->
                            IMMessage(
                                type = IMMessageType.ACTION,
                                action = Spanny().apply {
                                    VipSpanDecorator.appendBadges(context, this, giftInfo.giveMemberInfo, false)
                                    append(
                                        String.format(
                                            getString(R.string.aaa_sent_to_bbb_mmm),
                                            giftInfo.giveMemberInfo.nickName,
                                            member.nickName,
                                            giftInfo.giftInfoCliDto.giftName
                                        )
                                    )
                                    append(" ")
                                    // The leading "." plus the localized gift name is the text
                                    // that the image span replaces. The image is requested and
                                    // sized at dp2px(15) on both sides.
                                    append(".${giftInfo.giftInfoCliDto.getGiftNameByLanguage()}",
                                        ImageSpan(
                                            getAppContext(), Glide.with(context)
                                                .asBitmap()
                                                .load(
                                                    ImageUtils.buildImageUrl(
                                                        giftInfo.giftInfoCliDto.giftImgUrl,
                                                        width = dp2px(15),
                                                        quality = 5
                                                    )
                                                )
                                                .submit(
                                                    dp2px(15),
                                                    dp2px(15)
                                                ).get()
                                        )
                                    )
                                },
                            )
                        }.forEach {
                            // Rows are added only after every bitmap loaded; any exception drops
                            // all rows of this gift and is only logged.
                            addToPublicScreen(it)
                        }
                    } catch (e: Exception) {
                        logger.info("gift image not loaded ${e.message}")
                    } }.start() }
                }
            }
        }

        // Stop events are recorded with status forced to 0.
        override fun onStopRoom(data: IMTransInfo) {
            data.liveEndInfo?.also { liveEndInfo ->
                roomViewModel.applyLiveEndInfo(roomNo, liveEndInfo.copy(status = 0));
            }
        }

        // Forced stops are recorded with status forced to 1.
        override fun onForceUnderLive(data: IMTransInfo) {
            data.liveEndInfo?.also { info ->
                roomViewModel.applyLiveEndInfo(roomNo, info.copy(status = 1));
            }
        }

    }


    /**
     * Example: a joined event before room info only marks pending, since multiAudioInfo is null;
     * when the info arrives, loaded turns true and onEvent runs again with it. If the info comes
     * first, a later joined event is handled directly.
     */
    private fun sendPendingEvent() {
        if (!loaded) {
            loaded = true
            if (hasPendingEvent) {
                onEvent(LiveRoomJoinedEvent(roomNo.toString()))
            }

        }

    }

    /**
     * An @ event opens the input dialog prefilled with event.value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AtEvent) {
        showInputDialog(event.value)
    }


    /**
     * Clearing first means each entry to the position starts with this tip as the only row.
     */
    private fun showSystemWarning() {
        adapter.clearMessages()
        imHandler.addToPublicScreen(
            IMMessage(
                type = IMMessageType.TIP,
                text = createColoredText(getString(R.string.system_warn))
            )
        )
    }

    /**
     * Only when no height is stored: after 100ms the publicScreen height is stored, or 0 when the
     * view or publicScreen is missing; attachLifecycle ties the timer to this fragment.
     */
    private fun tryFixPublicScreenLayout() {
        logger.info("tryFixPublicScreenLayout ${viewModel.publicScreenHeight.value}")
        if (viewModel.publicScreenHeight.value == null) {
            Observable.timer(100, TimeUnit.MILLISECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    // No height stored yet: take the current height of the public screen
                    viewModel.updatePublicScreenHeight(view?.findViewById<View>(R.id.publicScreen)?.height
                        ?: 0)

                }
                .subscribe().attachLifecycle(this)

        }
    }

    companion object {
        /**
         * The keys written here are the ones the lazy argument properties read.
         */
        fun newInstance(chatPosition: Int, roomNo: Int, selfRole: Int): LiveMultiAudioChatFragment {
            val fragment = LiveMultiAudioChatFragment()
            fragment.arguments = Bundle().apply {
                putInt("position", chatPosition)
                putInt("self_role", selfRole)
                putInt("extra_room_no", roomNo)
            }
            return fragment
        }
    }
}
