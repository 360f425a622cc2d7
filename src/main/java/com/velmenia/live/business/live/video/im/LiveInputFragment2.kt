/*
 * Shows a chat input overlay for a live room on top of the whole window. create() adds a container
 * to the activity's decor view, sized to the room root view's current height, and commits the
 * fragment into it on the back stack. On view creation the fragment fills the input with the
 * placeholder and wires the send, barrage and fans-brand controls. It observes room member info
 * and the paged fans-brand list from activity-scoped view models, then focuses the input after a
 * delay and slides the input bar in. Sending goes through sendMessage, which rejects repeated
 * text, sends less than 3 seconds apart and over-long text, then routes the text to a fans
 * barrage, a normal barrage or a plain room message. Keyboard show and hide events arrive through
 * EventBus only while the fragment is resumed; they resize the bottom spacer and pass the keyboard
 * height to the chat view model.
 */
package com.velmenia.live.business.live.video.im

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.style.ImageSpan
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.ruffian.library.widget.RTextView
import com.velmenia.live.R
import com.velmenia.live.business.fans.FanClubIntroductionActivity
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.multiaudio.im.IMChatHelper
import com.velmenia.live.business.live.multiaudio.im.LiveChatViewModel
import com.velmenia.live.business.live.utils.SoftKeyBoardHelper
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.RoomState
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberDetailDialogFragment
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.closeKeyBoard
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.getScreenHeight
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.data.been.FansBrandOwnerDto
import com.velmenia.live.widgets.RefreshLayout

import java.util.concurrent.TimeUnit

import io.reactivex.Observable

import app.live.AnalyticsConstants
import app.live.DelayedLoadFragment
import app.live.EmptyTextWatcher
import app.live.FansClubDialogs
import app.live.ImageUtils
import app.live.LayoutParamsFactory
import app.live.LiveFansBrandAdapter
import app.live.DebugLogger
import app.live.RefreshEvent
import app.live.RoomMemberInfo
import app.live.SoftKeyBoardHideEvent
import app.live.SoftKeyBoardShowEvent as SoftKeyboardShowEvent
import app.live.Spanny
import app.live.UWrapper
import app.live.ViewHelper
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Arguments are read lazily, so they must be set through newInstance before any of the
 * argument-backed properties is first read. The per-instance send throttle state and the worn fans
 * brand live only as long as the fragment does.
 */
class LiveInputFragment2 : DelayedLoadFragment() {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    companion object {

        /**
         * Does nothing if the window's decor view is not a ViewGroup. The container height is
         * copied from rootView at call time, so rootView should already be laid out; before layout
         * its height is 0.
         */
        fun create(activity: FragmentActivity, rootView: ViewGroup, roomNo: Int, liveOwnerId: Int,
                   selfRole: Int, placeHolder: String?) {
            val decor = activity.window.decorView as? ViewGroup ?: return
            val container = FrameLayout(activity)
            container.id = R.id.live_input_container
            container.layoutParams = LayoutParamsFactory.viewGroupParams(ViewGroup.LayoutParams.MATCH_PARENT, rootView.height)
            decor.addView(container)
            with(activity.supportFragmentManager.beginTransaction()) {
                add(R.id.live_input_container, newInstance(roomNo, liveOwnerId, selfRole, placeHolder))
                // The back-stack name includes the room number, so room 42 gives
                // "LiveInputFragment242". Because the fragment is on the back stack, the
                // onBackPressed calls below pop it.
                addToBackStack("LiveInputFragment2$roomNo")
                commit()
            }
        }

        /**
         * The bundle keys must match the ones read by the lazy properties below. placeHolder may
         * be null.
         */
        fun newInstance(roomNo: Int, liveOwnerId: Int, selfRole: Int, placeHolder: String?) =
                LiveInputFragment2().apply {
                    arguments = Bundle().apply {
                        putInt("self_role", selfRole)
                        putInt("extra_room_no", roomNo)
                        putInt("extra_room_owner_id", liveOwnerId)
                        putString("place_holder", placeHolder)
                    }
                }

    }

    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }

    private val chatViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveChatViewModel::class.java) }

    private val roomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }

    private val fansViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveFansViewModel::class.java) }

    /**
     * Bundle.getInt returns 0 for a missing key, so !! only throws when arguments itself is null.
     */
    private val selfRole: Int by lazy { arguments?.getInt("self_role")!! }

    private val roomNo: Int by lazy { arguments?.getInt("extra_room_no")!! }

    private val roomOwnerId: Int by lazy { arguments?.getInt("extra_room_owner_id")!! }

    private val placeHolder: String? by lazy { arguments?.getString("place_holder") }

    /**
     * Latest member info for this roomNo from roomViewModel. It stays null until the first
     * matching emission, and checkBarrageAllowed treats null as having no fan club.
     */
    private var roomInfo: RoomMemberInfo? = null

    /**
     * Last text that was actually dispatched; sendMessage rejects an identical message.
     */
    private var lastMessage = ""

    /**
     * Wall-clock millis of the last dispatch. A send is refused until 3000 ms have passed since
     * this time.
     */
    private var lastSendTime = 0L

    /**
     * Set only when updateFansBrand finds a selected brand whose status is not 0. The avatar click
     * reads its ownerId.
     */
    private var liveFbDto: FansBrandOwnerDto? = null

    private val adapter by lazy { LiveFansBrandAdapter() }

    /**
     * Last keyboard height from SoftKeyboardShowEvent, handed to collapseB in onDestroyView
     * together with the same offset used in expandB.
     */
    private var keyboardHeight: Int = 0
    private val fixedOffset: Int by lazy { dp2px(-10) }

    /**
     * Acts only on "adapter_item_clicked" whose payload is a FansBrandOwnerDto. Other event names
     * and payload types are ignored.
     */
    private fun handleAdapterListener(event: String, data: Any?) {
        when (event) {
            "adapter_item_clicked" -> {
                val dto = data as? FansBrandOwnerDto
                if (dto != null) {
                    onFansBrandSelected(dto)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Forwards the selection only when the room number is positive, both uuids are non-empty and
     * fbStatus is 1. Any other click is dropped without feedback.
     */
    private fun onFansBrandSelected(dto: FansBrandOwnerDto) {
        if (dto.roomNo > 0 && !dto.fcUuid.isNullOrEmpty() && !dto.fbUuid.isNullOrEmpty() && dto.fbStatus == 1) {
            fansViewModel.notifyChangeSelected(roomNo, dto)
        }
    }

    /**
     * Kept as a field so onDestroyView can remove this same instance. Any non-empty text enables
     * send, including whitespace-only text that sendMessage later trims to nothing.
     */
    private val textWatcher = object : EmptyTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            val sendButton = requireView().findViewById<ImageView>(R.id.send)
            sendButton.isEnabled = s?.isNotEmpty() == true
        }

        // Asks SoftKeyBoardHelper to recheck the layout on every edit. This is skipped while the
        // fragment is detached.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            activity?.let {
                SoftKeyBoardHelper.checkLayoutChanged(it)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_input2, container, false)
    }

    /**
     * The fans-brand request starts in onCreate, before the view exists, so data may already be
     * loading when onViewCreated subscribes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshFansBrands()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with setInput(false) in onDestroyView.
        chatViewModel.setInput(true)

        ViewHelper.setUpView(view)

        initialViews()

        // Role 1 hides the fans-brand row and its divider; every other role shows them.
        arrayOf<View>(
                requireView().findViewById(R.id.layFansBrand),
                requireView().findViewById(R.id.fansBrandLine)
        ).forEach { it.visibility = if (selfRole == 1) View.GONE else View.VISIBLE }

        // The placeholder is set as real text, not as a hint. The cursor goes to its end (0 when
        // null), and send starts enabled only if the placeholder is non-empty.
        requireView().findViewById<EditText>(R.id.input).setText(placeHolder)
        requireView().findViewById<EditText>(R.id.input).setSelection(placeHolder?.length ?: 0)
        requireView().findViewById<ImageView>(R.id.send).isEnabled = placeHolder?.isNotEmpty() == true

        // The map holds member info by room number. Only the entry for this roomNo is used, and a
        // missing entry leaves the current state unchanged.
        roomViewModel.roomInfo
                .observe(this, Observer { map ->
                    val memberInfo = map?.get(roomNo)
                    if (memberInfo != null) {
                        updateRoomInfo(memberInfo)
                    }
                })

        // Each new page list replaces the adapter contents and recomputes the worn-brand header.
        fansViewModel
                .getFansBrandPagedList(roomNo)
                .observe(this, Observer {
                    adapter.submitList(it)
                    updateFansBrand(it)
                })

        requestInputFocus()

        showInputAnimation()
    }

    /**
     * Starts the input bar 60dp below its resting place and fully transparent, then animates it
     * into place over 200 ms. onDestroyView cancels the animation.
     */
    private fun showInputAnimation() {
        with(requireView().findViewById<ConstraintLayout>(R.id.layInput)) {
            translationY = dp2px(60).toFloat()
            alpha = 0F
        }
        requireView().findViewById<ConstraintLayout>(R.id.layInput).animate()
                .translationY(0F)
                .alpha(1F)
                .apply {
                    interpolator = Injection.accelerateDecelerateInterpolator
                }
                .setDuration(200)
                .start()

    }

    /**
     * Unregistering in onPause and registering in onResume means keyboard events reach only a
     * resumed fragment.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    /**
     * Reports that the input is closed and collapses by the last keyboard height and the same
     * fixedOffset used in expandB. It then detaches every listener set in initialViews and in the
     * adapter.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        chatViewModel.setInput(false)
        chatViewModel.collapseB(keyboardHeight, fixedOffset)
        requireView().findViewById<EditText>(R.id.input).setOnEditorActionListener(null)
        requireView().findViewById<EditText>(R.id.input).removeTextChangedListener(textWatcher)
        requireView().findViewById<ImageView>(R.id.send).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.barrage).setOnClickListener(null)
        requireView().findViewById<View>(R.id.outside).setOnClickListener(null)
        requireView().findViewById<FrameLayout>(R.id.layFansBrand).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.layInput).animate().cancel()
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.inputDecor).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.tip).setOnClickListener(null)
        adapter.setItemListener(null)
        requireView().findViewById<RoundedImageView>(R.id.avatar).setOnClickListener(null)
    }

    private fun initialViews() {
        val decorView = requireView().findViewById<ConstraintLayout>(R.id.inputDecor)
        // The no-op listener makes inputDecor consume taps on itself.
        decorView.setThrottleClickListener { /* swallows clicks */ }
        val outsideView = requireView().findViewById<View>(R.id.outside)
        // Tapping outside the panel hides the keyboard, then pops the back stack, which removes
        // this fragment.
        outsideView.setThrottleClickListener {
            activity?.closeKeyBoard()
            activity?.onBackPressed()
        }
        // The IME send action uses the same path as the send button. Other actions return false,
        // so the default editor handling still applies.
        requireView().findViewById<EditText>(R.id.input).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage()
                true
            } else {
                false
            }
        }
        requireView().findViewById<EditText>(R.id.input).addTextChangedListener(textWatcher)

        // Needs a worn brand and an attached activity. It removes this fragment with state loss
        // allowed, then shows the brand owner's member detail dialog on the same manager.
        requireView().findViewById<RoundedImageView>(R.id.avatar).setThrottleClickListener {
            val userId = liveFbDto?.ownerId ?: return@setThrottleClickListener
            val manager = activity?.supportFragmentManager ?: return@setThrottleClickListener
            with(manager.beginTransaction()) {
                remove(this@LiveInputFragment2)
                commitAllowingStateLoss()
            }
            LiveMemberDetailDialogFragment.create(roomNo, -1, userId).show(manager)
        }

        requireView().findViewById<ImageView>(R.id.tip).setThrottleClickListener {
            val intent = Intent(it.context, FanClubIntroductionActivity::class.java)
            startActivity(intent)
        }

        // Tapping the fans-brand area only hides the keyboard.
        requireView().findViewById<FrameLayout>(R.id.layFansBrand).setThrottleClickListener {
            activity?.closeKeyBoard()
        }

        requireView().findViewById<ImageView>(R.id.send).setThrottleClickListener {
            sendMessage()
        }

        // Toggles the barrage option panel. Any state other than GONE, including INVISIBLE,
        // becomes GONE.
        requireView().findViewById<ImageView>(R.id.barrage).setThrottleClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.layBarrage).visibility = if (requireView().findViewById<ConstraintLayout>(R.id.layBarrage).visibility == View.GONE)
                View.VISIBLE else View.GONE
        }


        // The two barrage options are mutually exclusive. For example, with both unselected, a
        // click selects normal, sets the hint to its label and marks the barrage icon; a second
        // click clears all three and restores the default hint. The panel closes either way.
        requireView().findViewById<TextView>(R.id.tvNormalDanmu).setThrottleClickListener {
            requireView().findViewById<TextView>(R.id.tvNormalDanmu).isSelected = !requireView().findViewById<TextView>(R.id.tvNormalDanmu).isSelected
            requireView().findViewById<TextView>(R.id.tvFansDanmu).isSelected = false
            requireView().findViewById<EditText>(R.id.input).hint = if (requireView().findViewById<TextView>(R.id.tvNormalDanmu).isSelected) {
                requireView().findViewById<TextView>(R.id.tvNormalDanmu).text
            } else {
                getString(R.string.input_hint_text)
            }
            requireView().findViewById<ImageView>(R.id.barrage).isSelected = requireView().findViewById<TextView>(R.id.tvNormalDanmu).isSelected
            requireView().findViewById<ConstraintLayout>(R.id.layBarrage).visibility = View.GONE
        }

        // checkBarrageAllowed may already have closed this fragment and shown the fan-club dialog.
        // Non-owners also need live item data whose fans club status is 1; otherwise a not_join
        // toast is shown.
        requireView().findViewById<TextView>(R.id.tvFansDanmu).setThrottleClickListener {
            if (!checkBarrageAllowed()) {
                return@setThrottleClickListener
            }

            // The room owner skips the membership check.
            if (getUser().id != roomOwnerId) {
                val intact = roomInfo?.liveItem
                if (intact == null) {
                    R.string.not_join.showToast()
                    return@setThrottleClickListener
                }
                val fansClubDto = intact.fansClubDto
                if (fansClubDto == null || fansClubDto.fbStatus != 1) {
                    R.string.not_join.showToast()
                    return@setThrottleClickListener
                }
            }

            requireView().findViewById<TextView>(R.id.tvFansDanmu).isSelected = !requireView().findViewById<TextView>(R.id.tvFansDanmu).isSelected
            requireView().findViewById<TextView>(R.id.tvNormalDanmu).isSelected = false
            requireView().findViewById<EditText>(R.id.input).hint = if (requireView().findViewById<TextView>(R.id.tvFansDanmu).isSelected) {
                requireView().findViewById<TextView>(R.id.tvFansDanmu).text
            } else {
                getString(R.string.input_hint_text)
            }
            requireView().findViewById<ImageView>(R.id.barrage).isSelected = requireView().findViewById<TextView>(R.id.tvFansDanmu).isSelected
            requireView().findViewById<ConstraintLayout>(R.id.layBarrage).visibility = View.GONE
        }
        // The spinner is stopped at once, before the reload finishes, and the brands are then
        // requested again.
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            requireView().findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
            refreshFansBrands()
        }
        // Two-column grid. With no item animator, list updates are not animated.
        with(requireView().findViewById<RecyclerView>(R.id.recyclerView)) {
            layoutManager = GridLayoutManager(context, 2)
            itemAnimator = null
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The listener is detached in onDestroyView.
        adapter.setItemListener(::handleAdapterListener)
    }

    private fun refreshFansBrands() {
        fansViewModel.requestFansBrand(true, roomNo)
    }

    /**
     * Returns false with a toast when roomInfo, its live item, the fans club or its fcUuid is
     * null, or when fcUuid is empty. Non-owners whose fbStatus is not 1 also get false: the
     * keyboard closes, the fragment pops, and the fan-club dialog opens if the activity is still
     * available. Otherwise it returns true.
     */
    private fun checkBarrageAllowed(): Boolean {
        val fcDto = roomInfo?.liveItem?.fansClubDto
        if (fcDto?.fcUuid?.isEmpty() != false) {
            R.string.the_host_has_not_yet_opened_a_fan_group_and_cannot_barrage.showToast()
            return false
        }
        if (getUser().id != roomOwnerId && (fcDto?.fbStatus != 1)) {
            R.string.join_the_fan_club_to_sent_barrage.showToast()
            activity?.closeKeyBoard()
            activity?.onBackPressed()
            val manager = activity?.supportFragmentManager ?: return false
            val room = roomNo
            FansClubDialogs.showFansClubDialog(room, fcDto, 2, manager)
            return false
        }
        return true
    }

    /**
     * Hides the whole input panel when the room state is LIVE_END. For each barrage type, a
     * positive free count swaps in the free label and shows the count capped at "99+", so 150
     * shows "99+" and 7 shows "7". A count of 0 or less restores the normal label and makes the
     * count INVISIBLE, so it keeps its layout space.
     */
    private fun updateRoomInfo(memberInfo: RoomMemberInfo) {
        roomInfo = memberInfo
        requireView().findViewById<ConstraintLayout>(R.id.inputDecor).visibility = if (memberInfo.state == RoomState.LIVE_END) View.GONE else View.VISIBLE
        if (memberInfo.liveItem.fansBarrageFree > 0) {
            requireView().findViewById<TextView>(R.id.tvFansDanmu).text = getString(R.string.free_fans_bullet)
            requireView().findViewById<RTextView>(R.id.tvFansNumber).text = if (memberInfo.liveItem.fansBarrageFree > 99) "99+" else memberInfo.liveItem.fansBarrageFree.toString()
            requireView().findViewById<RTextView>(R.id.tvFansNumber).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvFansDanmu).text = getString(R.string.fans_bullet_screen)
            requireView().findViewById<RTextView>(R.id.tvFansNumber).visibility = View.INVISIBLE
        }
        if (memberInfo.liveItem.barrageFree > 0) {
            requireView().findViewById<TextView>(R.id.tvNormalDanmu).text = getString(R.string.free_general_bullet)
            requireView().findViewById<RTextView>(R.id.tvNormalNumber).text = if (memberInfo.liveItem.barrageFree > 99) "99+" else memberInfo.liveItem.barrageFree.toString()
            requireView().findViewById<RTextView>(R.id.tvNormalNumber).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNormalDanmu).text = getString(R.string.general_bullet)
            requireView().findViewById<RTextView>(R.id.tvNormalNumber).visibility = View.INVISIBLE
        }
    }

    /**
     * Trimming removes every char up to a space, including control chars. Checks run in order:
     * duplicate text, then the 3000 ms interval (sent at 10000 and now 12500 gives 2500, so it is
     * refused), then length. The length limit is 60 when the barrage icon is selected and 100
     * otherwise, and exceeding it only logs.
     */
    private fun sendMessage() {
        val message = requireView().findViewById<EditText>(R.id.input).text.toString().trim { it <= ' ' }
        if (message == lastMessage) {
            R.string.civilization_speak_please_do_not_occupy.showToast()
            return
        }
        if (System.currentTimeMillis() - lastSendTime < 3000) {
            R.string.your_frequency_of_input_is_too_fast.showToast()
            return
        }
        if (requireView().findViewById<ImageView>(R.id.barrage).isSelected && message.length > 60) {
            String.format(getString(R.string.content_too_long), 60).logDebug()
            return
        }
        if (!requireView().findViewById<ImageView>(R.id.barrage).isSelected && message.length > 100) {
            String.format(getString(R.string.content_too_long), 60).logDebug()
            return
        }
        if (message.isNotEmpty()) {
            // A fans barrage (type 1) rechecks permission first, a normal barrage uses type 0, and
            // both pass showRechargePopup to sendBarrage as a callback. With neither option
            // selected, the text goes out as a plain room message.
            if (requireView().findViewById<TextView>(R.id.tvFansDanmu).isSelected) {
                if (!checkBarrageAllowed()) return
                roomViewModel.sendBarrage(this, roomNo, selfRole, message, 1) {
                    showRechargePopup()
                }
            } else if (requireView().findViewById<TextView>(R.id.tvNormalDanmu).isSelected) {
                roomViewModel.sendBarrage(this, roomNo, selfRole, message, 0) {
                    showRechargePopup()
                }
            } else {
                roomViewModel.sendRoomMessage(roomNo, selfRole, message)
            }
            // These steps run right after dispatch, whatever its outcome. Clearing the input also
            // disables send through textWatcher.
            postEvent(RefreshEvent("dailyInteraction"))
            lastMessage = message
            lastSendTime = System.currentTimeMillis()
            requireView().findViewById<EditText>(R.id.input).setText("")
        }
    }

    /**
     * Does nothing when detached. The recharge source is set before the payment dialog is shown,
     * and this fragment is removed first with state loss allowed.
     */
    private fun showRechargePopup() {
        val activity = activity ?: return
        analyticsReport("RechargePopup")
        activity.closeKeyBoard()
        with(activity.supportFragmentManager.beginTransaction()) {
            remove(this@LiveInputFragment2)
            commitAllowingStateLoss()
        }
        AnalyticsConstants.rechargeSource = "FROM_SEND_BARRAGE"
        QuickPaymentDialogFragment.newInstance(roomNo).show(activity.supportFragmentManager)
    }

    /**
     * Waits 150 ms on the IO scheduler, then focuses the input and asks implicitly for the soft
     * keyboard on the main thread. attachLifecycle ties the subscription to this fragment.
     */
    private fun requestInputFocus() {
        Observable.timer(150, TimeUnit.MILLISECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    requireView().findViewById<EditText>(R.id.input).requestFocus()
                    (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                            ?.showSoftInput(requireView().findViewById<EditText>(R.id.input), InputMethodManager.SHOW_IMPLICIT)
                }
                .subscribe()
                .attachLifecycle(this)
    }

    /**
     * Resizes the bottom spacer to the keyboard height only when it differs. The spacer is visible
     * only for role 2; for other roles it is INVISIBLE but still takes up the height. The height
     * is stored for collapseB and passed to expandB with fixedOffset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SoftKeyboardShowEvent) {
        logger.info("SoftKeyBoardShowEvent keyboardHeight ${event.keyBoardHeight} inputDecor.height ${requireView().findViewById<ConstraintLayout>(R.id.inputDecor).height} screenHeight() ${getScreenHeight()} hasBackMenu ${KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)} hasMenuKey ${ViewConfiguration.get(activity).hasPermanentMenuKey()}")
        if (requireView().findViewById<ConstraintLayout>(R.id.bottom).layoutParams.height != event.keyBoardHeight) {
            requireView().findViewById<ConstraintLayout>(R.id.bottom).layoutParams = requireView().findViewById<ConstraintLayout>(R.id.bottom).layoutParams.apply { height = event.keyBoardHeight }
        }
        requireView().findViewById<ConstraintLayout>(R.id.bottom).visibility = if (selfRole == 2) View.VISIBLE else View.INVISIBLE
        keyboardHeight = event.keyBoardHeight
        chatViewModel.expandB(event.keyBoardHeight, fixedOffset)
    }

    /**
     * For role 1, hiding the keyboard closes the fragment by simulating an outside tap; other
     * roles stay open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SoftKeyBoardHideEvent) {
        if (selfRole == 1) {
            requireView().findViewById<View>(R.id.outside).performClick()
        }
    }

    /**
     * Uses the first list item whose data is a selected FansBrandOwnerDto. That brand is shown
     * when its fbStatus is null or nonzero; a status of exactly 0 is treated as no brand worn. The
     * avatar loads at 40dp and the frame at 55dp, both with quality 10. The badge is an ImageSpan
     * over the text "fans[level_name]", and if makeFansBitmap returns null the badge text stays
     * empty.
     */
    private fun updateFansBrand(it: PagedList<UWrapper>) {
        val fbDto = (it.firstOrNull { (it.data as? FansBrandOwnerDto)?.isSelected == true })?.data as? FansBrandOwnerDto
        if (fbDto != null && (fbDto.fbStatus == null || fbDto.fbStatus != 0)) {
            liveFbDto = fbDto
            requireView().findViewById<TextView>(R.id.fans_club_name).text = fbDto.nickName + getString(R.string.fans)
            requireView().findViewById<RoundedImageView>(R.id.avatar).visibility = View.VISIBLE
            requireView().findViewById<RoundedImageView>(R.id.avatar).loadImage(ImageUtils.buildImageUrl(fbDto.profilePicture, dp2px(40), quality = 10), R.drawable.shape_oval_e8e8e8, R.drawable.shape_oval_e8e8e8, Injection.circleCrop)
            if (!fbDto.headframeUrl.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(R.id.avatarDecor).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.avatarDecor).loadImage(ImageUtils.buildImageUrl(fbDto.headframeUrl, dp2px(55), quality = 10))
            } else {
                requireView().findViewById<ImageView>(R.id.avatarDecor).visibility = View.GONE
            }
            requireView().findViewById<ImageView>(R.id.emptyFansBrand).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.fansBrand).visibility = View.VISIBLE
            val spannable = Spanny()
            IMChatHelper.makeFansBitmap(fbDto.fbLevel, fbDto.fbName, fbDto.fbStatus == 2)?.let { bitmap ->
                val image = "fans[${fbDto.fbLevel}_${fbDto.fbName}]"
                spannable.append(image, ImageSpan(requireView().findViewById<TextView>(R.id.fansBrand).context, bitmap))
            }
            requireView().findViewById<TextView>(R.id.fansBrand).text = spannable
        } else {
            // The not-worn state hides the avatar, frame and badge and shows the empty
            // placeholder. liveFbDto keeps its previous value.
            requireView().findViewById<TextView>(R.id.fans_club_name).text = getString(R.string.fans_card_not_wear)
            requireView().findViewById<RoundedImageView>(R.id.avatar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.avatarDecor).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.emptyFansBrand).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.fansBrand).visibility = View.GONE
        }
    }

}
