/*
 * Runs a full-screen voice-matching dialog. The start button asks the activity-wide
 * SquareViewModel to begin a match, and the dialog then follows that match through the view
 * model's voiceMatchData LiveData. Each status update does one of three things: it schedules
 * another refresh, it records the matched partner in the shared AppRtmCallManager.callInfoB, or it
 * stops the animation and timers and ends any active call. The fragment owns three Rx disposables
 * (timeout, avatar rotation and refresh) and disposes them when matching ends, when a MatchEvent
 * with code 12 arrives, or when the view is destroyed. EventBus registration is tied to onResume
 * and onPause.
 */
package com.velmenia.live.business.square.fragment

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.square.AppRtmCallManager
import com.velmenia.live.business.square.viewmodels.SquareViewModel
import com.velmenia.live.widgets.SquareMatchRandomButton
import com.velmenia.live.business.wallet.main.WalletActivity
import com.velmenia.live.core.utils.getUser as currentUser
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener as onClick
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.data.been.square.VoiceMatchP
import com.velmenia.live.ui.PureBaseDialogFragment
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import app.live.AppConfig
import app.live.CallTypes as CallType
import app.live.ImageUtils
import app.live.MatchEvent
import common.PayDialog
import app.live.observeOnMain
import app.live.subscribeOnIO
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SquareVoiceMatchDialogFragment : PureBaseDialogFragment() {

    /**
     * The view model is scoped to the activity, so the match state is shared with any other
     * fragment of the same activity that uses SquareViewModel.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(SquareViewModel::class.java) }

    /**
     * The price comes from AppConfig as a string. A missing key gives null, which the buy dialog
     * text formats as "null". A value that is not numeric makes toInt throw.
     */
    private val diamonds by lazy { AppConfig.getInstance().getConfigValue("SQUARE_VOICE_MATCH_BUY_AMOUNT")?.toInt() }

    /**
     * Defaults to -1 when the key is absent. If the fragment has no arguments at all it is null,
     * and then startVoiceMatch sends no request.
     */
    private val matchType by lazy { arguments?.getInt("voice_type", -1) }
    private val matchTips by lazy { arguments?.getString("voice_tip") }

    /**
     * Each handle holds at most one running timer, because every scheduler disposes the old handle
     * before it assigns a new one.
     */
    private var timeoutDisposable: Disposable? = null
    private var rotateDisposable: Disposable? = null
    private var refreshDisposable: Disposable? = null
    /**
     * Milliseconds between avatar swaps, used by the interval in startVoiceMatch.
     */
    private val rotateInterval = 200L

    /**
     * The last status applied by updateVoiceMatch. It stays null until the first update, and the
     * start button treats null as ended.
     */
    private var voiceMatch: VoiceMatchP? = null

    /**
     * Placeholder faces cycled by rotateAvatar while a match is being searched; there are 20
     * entries.
     */
    private val avatarResIds = listOf(
            R.mipmap.pk_random_1,
            R.mipmap.pk_random_2,
            R.mipmap.pk_random_3,
            R.mipmap.pk_random_4,
            R.mipmap.pk_random_5,
            R.mipmap.pk_random_6,
            R.mipmap.pk_random_7,
            R.mipmap.pk_random_8,
            R.mipmap.pk_random_9,
            R.mipmap.pk_random_10,
            R.mipmap.pk_random_11,
            R.mipmap.pk_random_21,
            R.mipmap.pk_random_22,
            R.mipmap.pk_random_23,
            R.mipmap.pk_random_24,
            R.mipmap.pk_random_25,
            R.mipmap.pk_random_26,
            R.mipmap.pk_random_27,
            R.mipmap.pk_random_28,
            R.mipmap.pk_random_29)

    /**
     * Only choice 0 triggers a purchase. Errcode 0 shows a toast, 4005 opens WalletActivity, and
     * any other result is ignored.
     */
    fun showBuyDialog() {
        val activity = requireActivity()
        val durationDialog = PayDialog.Builder(activity)
        durationDialog.setup(object : PayDialog.Listener {
            override fun onSelect(value: Int?) {
                if (value == 0) {
                    viewModel.buy(this@SquareVoiceMatchDialogFragment, 0) {
                        when (it.errcode) {
                            0 -> showToast(R.string.txt_square_voice_buy_success)
                            4005 -> {
                                startActivity(Intent(requireActivity(), WalletActivity::class.java))
                            }
                        }
                    }

                }
            }
        }, getString(R.string.txt_square_voice_not_enough), String.format(getString(R.string.txt_square_voice_buy_time), diamonds), "")
        durationDialog.show()
    }

    private fun initViews() {
        // Type 1 hides the counter and its tip. Every other type, including the -1 default, shows
        // callInfoB.matchCount.
        if (matchType != 1) {
            requireView().findViewById<TextView>(R.id.txt_dialog_voicematch_num).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txt_dialog_voicematch_tip).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txt_dialog_voicematch_tip).text = getString(R.string.txt_square_voice_day)
            requireView().findViewById<TextView>(R.id.txt_dialog_voicematch_num).text = AppRtmCallManager.callInfoB.matchCount.toString()
        }else{
            requireView().findViewById<TextView>(R.id.txt_dialog_voicematch_num).visibility =View.GONE
            requireView().findViewById<TextView>(R.id.txt_dialog_voicematch_tip).visibility =View.GONE
        }
      requireView().findViewById<TextView>(R.id.txt_square_voicematch_tip).text = matchTips
        requireView().findViewById<RoundedImageView>(R.id.imageView_dialog_voicematch_me).loadImage(ImageUtils.buildImageUrl(currentUser().profilePicture, 95.dp2px()))

        requireView().findViewById<SquareMatchRandomButton>(R.id.start).onClick {
            // Taps are ignored while the button reports animating, so a search in progress cannot
            // be started a second time.
            if (!requireView().findViewById<SquareMatchRandomButton>(R.id.start).animating) {
                // A null status falls back to ended, so the first tap starts a match. A locked
                // status matches no branch, so the tap does nothing.
                when (voiceMatch?.status
                        ?: VoiceMatchP.STATE_SQUARE_MATCHEND) {
                    VoiceMatchP.STATE_SQUARE_MATCHING -> viewModel.requestMatch()
                    VoiceMatchP.STATE_SQUARE_MATCHEND -> {
                        startVoiceMatch()
                    }
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.imageView_dialog_voicematch_cancel).onClick {
            // Only the matching and locked states send requestMatch before dismissing. Ended or
            // null states just close the dialog.
            when (voiceMatch?.status) {
                VoiceMatchP.STATE_SQUARE_MATCHING -> viewModel.requestMatch()
                VoiceMatchP.STATE_SQUARE_MATCH_LOCKED -> {
                    viewModel.requestMatch()
                }
            }
            dismiss()
        }
    }

    private fun startTimeout() {
        timeoutDisposable?.dispose()
        // After 60 seconds a match still waiting (status 0) leaves the queue, as the cancel does,
        // and its status is set to 2 in place and applied to the dialog.
        timeoutDisposable = Observable.timer(60, TimeUnit.SECONDS).subscribeOnIO().observeOnMain().doOnNext {
            val match = viewModel.voiceMatchData.value
            if (match != null && match.status == VoiceMatchP.STATE_SQUARE_MATCHING) {
                viewModel.requestMatch()
                match.status = VoiceMatchP.STATE_SQUARE_MATCHEND
                updateVoiceMatch(match)
            }

        }.subscribe()
    }

    /**
     * Copies the partner into the shared callInfoB only when a channel exists. A null memberId
     * becomes the string "null" through toString.
     */
    private fun bindCallInfo(voiceMatch: VoiceMatchP) {
        if (voiceMatch.channelUuid != null) {
            AppRtmCallManager.callInfoB.mSubscriber = voiceMatch.matchMember?.memberId.toString()
            AppRtmCallManager.callInfoB.mChannel = voiceMatch.channelUuid
            AppRtmCallManager.callInfoB.imgUrl = voiceMatch.matchMember?.profilePicture
            AppRtmCallManager.callInfoB.nickname = voiceMatch.matchMember?.nickName
            AppRtmCallManager.callInfoB.voiceId = voiceMatch.voiceMatch?.topicUuid
            AppRtmCallManager.callInfoB.voiceContent = voiceMatch.voiceMatch?.topicContent
            AppRtmCallManager.callInfoB.mvUuid = voiceMatch.mvUuid
            // Any nonzero invite value selects callInviteAnchor; only 0 gives callInviteMatch.
            if (voiceMatch.invite != 0) {
                AppRtmCallManager.callInfoB.matchType = "callInviteAnchor"
            } else {
                AppRtmCallManager.callInfoB.matchType = "callInviteMatch"
            }
        }
    }

    private fun startVoiceMatch() {
        matchType?.let { type ->
            viewModel.startMatch(this, "", type) { result ->
                when (result.errcode) {
                    0 -> {
                        // On success the timeout starts, then the avatar rotation restarts from
                        // tick 0, and finally an immediate refresh pulls the first status.
                        startTimeout()
                        rotateDisposable?.dispose()
                        rotateDisposable = Observable.interval(rotateInterval, TimeUnit.MILLISECONDS).subscribeOnIO().observeOnMain().doOnNext {
                            rotateAvatar(it)
                        }.subscribe()

                        viewModel.refreshMatch() //开始匹配主动刷新
                    }
                    // Errcode 9002 opens the purchase offer. Any other failing errcode is silently
                    // ignored.
                    9002 -> {
                        showBuyDialog()
                    }
                }
            }
        }
    }

    private fun rotateAvatar(l: Long) {
        // The tick number wraps over the list. For example, tick 23 gives 23 % 20 = 3, which shows
        // pk_random_4. At 200 ms per tick, a full cycle takes 4 seconds.
        val i = (l % avatarResIds.size).toInt()
        requireView().findViewById<RoundedImageView>(R.id.imageView_dialog_voicematch_other).setImageResource(avatarResIds[i])
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_square_voicematch_fragment, container, false)
    }

    /**
     * Makes the dialog fill the screen with no decor padding and slide in from the top.
     */
    override fun applyWindowStyle(win: Window) {
        win.setWindowAnimations(R.style.BaseDialog_SlideInTop)
        win.decorView.setPadding(0, 0, 0, 0)
        win.attributes = win.attributes.also {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        win.setGravity(Gravity.CENTER)
    }

    /**
     * A one-shot refresh after 3 seconds. Each matching or locked update calls this again, which
     * forms a polling loop that stops only when an ended status disposes it.
     */
    private fun scheduleRefresh() {
        refreshDisposable?.dispose()
        refreshDisposable = Observable.timer(3, TimeUnit.SECONDS).subscribeOnIO().observeOnMain().doOnNext {
            viewModel.refreshMatch()
        }.subscribe()
    }

    private fun updateVoiceMatch(voiceMatch: VoiceMatchP) {
        this.voiceMatch = voiceMatch
        // 0: matching, 1: matched, 2: stopped
        when (this.voiceMatch?.status) {
            VoiceMatchP.STATE_SQUARE_MATCHING -> {
                scheduleRefresh()
                requireView().findViewById<SquareMatchRandomButton>(R.id.start).startAnimation()
            }
            VoiceMatchP.STATE_SQUARE_MATCH_LOCKED -> {
                // When isCallingParty is 1 this side places the call: it binds the partner, marks
                // the call type CALL and queries the partner's online status. Otherwise it marks
                // MATCH and overwrites mvUuid only when one is present.
                if (voiceMatch.isCallingParty == 1) {
                    bindCallInfo(voiceMatch)
                    AppRtmCallManager.callInfoB.mCallType = CallType.CALL
                    AppRtmCallManager.queryOnlineStatus(voiceMatch.matchMember?.memberId.toString())
                } else {
                    if (voiceMatch.mvUuid != null) {
                        AppRtmCallManager.callInfoB.mvUuid = voiceMatch.mvUuid
                    }
                    AppRtmCallManager.callInfoB.mCallType = CallType.MATCH
                }
                // Polling continues after a lock, so a later ended status still reaches this
                // dialog.
                scheduleRefresh()
            }
            VoiceMatchP.STATE_SQUARE_MATCHEND -> {
                // Every timer is stopped and the placeholder avatar is restored, so a new tap on
                // start begins from a clean state.
                requireView().findViewById<SquareMatchRandomButton>(R.id.start).stopAnimation()
                timeoutDisposable?.dispose()
                rotateDisposable?.dispose()
                refreshDisposable?.dispose()
                requireView().findViewById<RoundedImageView>(R.id.imageView_dialog_voicematch_other).setImageResource(R.mipmap.icon_square_voicematch_default)
                endActiveCall()
            }
        }
    }

    private fun endActiveCall() {
        // A call type of -1 skips cleanup; a CALL with a channel hangs up the subscriber and
        // clears the channel and remote invitation, and any other type sets isCancelMatch instead.
        if (AppRtmCallManager.callInfoB.mCallType != -1) {
            if (AppRtmCallManager.callInfoB.mCallType == CallType.CALL) {
                if (AppRtmCallManager.callInfoB.mChannel != null) {
                    // The subscriber is stored as a string, and toInt throws if it is not numeric,
                    // for example "null" from a partner with no memberId.
                    AppRtmCallManager.callInfoB.mSubscriber?.let {
                        AppRtmCallManager.hangupCall(it.toInt(), null)
                    }
                    AppRtmCallManager.callInfoB.mChannel = null
                    AppRtmCallManager.callInfoB.mRemoteInvitation = null
                }
            } else {
                AppRtmCallManager.callInfoB.isCancelMatch = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // The fragment itself is the lifecycle owner. Null values are skipped, and every non-null
        // value goes through updateVoiceMatch.
        viewModel.voiceMatchData.observe(this, Observer<VoiceMatchP> {
            if (it != null) updateVoiceMatch(it)
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: MatchEvent) {
        // The sticky event is removed first, so it is not delivered again at the next registration
        // in onResume.
        EventBus.getDefault().removeStickyEvent(event)
        if (event.code == 12) {

            // This path only sets the cached status and stops the timers before dismissing. It
            // does not go through updateVoiceMatch, so endActiveCall is not run here.
            voiceMatch?.status = VoiceMatchP.STATE_SQUARE_MATCHEND
            timeoutDisposable?.dispose()
            rotateDisposable?.dispose()
            refreshDisposable?.dispose()
            dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregistering while paused means events posted in the meantime are handled only if they
        // are sticky, once onResume registers again.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The animation and all three timers are stopped here, so no scheduled callback runs
        // against this view afterwards.
        requireView().findViewById<SquareMatchRandomButton>(R.id.start).stopAnimation()

        timeoutDisposable?.dispose()
        rotateDisposable?.dispose()
        refreshDisposable?.dispose()
        requireView().findViewById<SquareMatchRandomButton>(R.id.start).setOnClickListener(null)
    }

    companion object {
        /**
         * The arguments are read lazily by matchTips and matchType, so the dialog must be created
         * through this method for those values to exist.
         */
        fun newInstance(tips: String, voice_type: Int): SquareVoiceMatchDialogFragment {
            val fragment = SquareVoiceMatchDialogFragment()
            val bundle = Bundle()
            bundle.putString("voice_tip", tips)
            bundle.putInt("voice_type", voice_type)
            fragment.arguments = bundle

            return fragment
        }
    }
}
