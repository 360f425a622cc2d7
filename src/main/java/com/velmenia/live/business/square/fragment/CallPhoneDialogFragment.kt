/*
 * Shows an incoming voice-call prompt for the CallNotifiesB passed in its arguments and records
 * the call's details in the shared AppRtmCallManager.callInfoB. The notification's JSON content
 * becomes a CallParamB, whose topic and match type are written to callInfoB before an eight-second
 * countdown starts. A timeout or a refuse both reject the stored invitation, hang up, clear the
 * channel and invitation, dismiss and report the match with result 0. Accepting reports result 1,
 * and its callback fills callInfoB, joins the audio channel, answers the invitation and opens
 * CallingActivity. While the dialog is resumed, a sticky CallEvent of type 11 clears the same
 * state, leaves the channel and closes the dialog.
 */
package com.velmenia.live.business.square.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.square.AppRtmCallManager
import com.velmenia.live.business.square.activity.CallingActivity
import com.velmenia.live.business.square.viewmodels.SquareViewModel
import com.velmenia.live.business.square.widgets.CircleProgressBar
import com.velmenia.live.core.utils.getUser as currentUser
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.fromJson2 as parseJson
import com.velmenia.live.data.been.square.CallNotifiesB
import com.velmenia.live.data.been.square.CallParamB
import com.velmenia.live.ui.PureBaseDialogFragment
import com.velmenia.live.business.live.base.RtcManager as AgoraManager
import app.live.CallEvent
import app.live.CallTypes
import app.live.subscribeOnIO as ioThread
import app.live.observeOnMain as mainThread
import io.agora.rtc.Constants
import io.agora.rtm.RemoteInvitation
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallPhoneDialogFragment : PureBaseDialogFragment() {

    companion object {

        /**
         * The key "extra_call_notifi" must match the one read back in notifiesItemB.
         */
        fun newInstance(notifiesItemB: CallNotifiesB): CallPhoneDialogFragment {
            return CallPhoneDialogFragment().apply {
                arguments = Bundle().apply { putParcelable("extra_call_notifi", notifiesItemB) }
            }
        }
    }

    /**
     * Counts one-second ticks, and the timeout runs when it reaches 8, which lines up with the
     * 8000 ms progress bar.
     */
    private var countdownSeconds = 0

    private val notifiesItemB: CallNotifiesB by lazy {
        // The force-unwrap throws on first access if the fragment was created without the
        // newInstance arguments.
        arguments?.getParcelable<CallNotifiesB>("extra_call_notifi")!!
    }
    private val viewModel: SquareViewModel by lazy {
        // Scoped to the host activity, so this model instance is shared with the other fragments
        // of that activity.
        ViewModelProviders.of(requireActivity()).get(SquareViewModel::class.java)
    }
    /**
     * Holds the countdown subscription, which is disposed on accept, on view destruction and on
     * the type 11 event.
     */
    private var disposable: Disposable? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.item_layout_message_new, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null jsoncontent is parsed as an empty string; if parsing yields null, nothing below
        // runs, so there is no countdown, no text and no button listeners.
        val param: CallParamB? =
                (notifiesItemB.jsoncontent ?: "").parseJson(CallParamB::class.java)
        if (param != null) {
            AppRtmCallManager.callInfoB.voiceId = param.topic?.topicUuid
            AppRtmCallManager.callInfoB.voiceContent = param.topic?.topicContent
            // When matchType is null, the clickMatchType already stored in callInfoB is kept.
            param.matchType?.toInt()?.let {
                AppRtmCallManager.callInfoB.clickMatchType = it
            }
            requireView().findViewById<CircleProgressBar>(R.id.progress_bar).start(8000)

            // Disposing first keeps an earlier timer from ticking alongside the new one.
            disposable?.dispose()
            // The first emission comes after one second, so ticks 1 through 8 raise the counter to
            // 8 about eight seconds after the dialog shows.
            disposable = Observable.interval(1, TimeUnit.SECONDS)
                    .ioThread().mainThread()
                    .doOnNext {
                        // The equality check makes the timeout body run at most once, even if
                        // further ticks arrive before disposal.
                        countdownSeconds++
                        if (countdownSeconds == 8) {
                            //超时，过滤用户
                            requireView().findViewById<CircleProgressBar>(R.id.progress_bar).reset()

                            AppRtmCallManager.callInfoB.mRemoteInvitation?.run {
                                // The rejection reply carries status 0.
                                response = "{\"status\":0}"
                            }
                            // The invitation is read before its field is cleared below, so
                            // hangupCall still receives it.
                            val invitation: RemoteInvitation? = AppRtmCallManager.callInfoB.mRemoteInvitation
                            AppRtmCallManager.hangupCall(currentUser().id, invitation)
                            AppRtmCallManager.callInfoB.mChannel = null
                            AppRtmCallManager.callInfoB.mRemoteInvitation = null
                            dismiss()

                            // The match result is submitted only when heuid is present; the final
                            // 0 here, versus 1 on accept, marks the call as not taken.
                            notifiesItemB.heuid?.toInt()?.let {
                                viewModel.submitMatch(this@CallPhoneDialogFragment,
                                        AppRtmCallManager.callInfoB.clickMatchType, it,
                                        AppRtmCallManager.callInfoB.voiceId, 0) {

                                }
                            }
                        }

                    }.subscribe()

            //头像
            requireView().findViewById<RoundedImageView>(R.id.img_head).apply {
                loadImage(notifiesItemB.img_url)
            }
            //昵称
            requireView().findViewById<TextView>(R.id.tv_name).apply {
                text = notifiesItemB.title
            }
            //话题
            requireView().findViewById<TextView>(R.id.txt_call_dialog_topic)
                    .apply { text = param.topic?.topicContent }
            //拒接
            requireView().findViewById<TextView>(R.id.txt_callnotice_refuse).setOnClickListener {
                // Refusing follows the same steps as the timeout: reset, reply status 0, hang up,
                // clear, dismiss, then submit 0.
                requireView().findViewById<CircleProgressBar>(R.id.progress_bar).reset()

                AppRtmCallManager.callInfoB.mRemoteInvitation?.run {
                    response = "{\"status\":0}"
                }
                // Captured before it is nulled, as on the timeout path.
                val invitation: RemoteInvitation? = AppRtmCallManager.callInfoB.mRemoteInvitation
                AppRtmCallManager.hangupCall(currentUser().id, invitation)
                AppRtmCallManager.callInfoB.mChannel = null
                AppRtmCallManager.callInfoB.mRemoteInvitation = null
                dismiss()

                notifiesItemB.heuid?.toInt()?.let {
                    viewModel.submitMatch(this,
                            AppRtmCallManager.callInfoB.clickMatchType, it,
                            AppRtmCallManager.callInfoB.voiceId, 0) {

                    }
                }

            }
            //接听
            requireView().findViewById<TextView>(R.id.txt_callnotice_accept).setOnClickListener {

                // Accepting does nothing without heuid; stopping the timer first keeps a timeout
                // from hanging up while the match result is awaited.
                notifiesItemB.heuid?.toInt()?.let {
                    disposable?.dispose()
                    viewModel.submitMatch(this,
                            AppRtmCallManager.callInfoB.clickMatchType, it,
                            AppRtmCallManager.callInfoB.voiceId, 1) { data ->
                        AppRtmCallManager.callInfoB.mSubscriber = data.matchMember?.memberId.toString()
                        AppRtmCallManager.callInfoB.mChannel = param.channel
                        AppRtmCallManager.callInfoB.imgUrl = data.matchMember?.profilePicture
                        AppRtmCallManager.callInfoB.nickname = data.matchMember?.nickName
                        AppRtmCallManager.callInfoB.voiceId = data.voiceMatch?.topicUuid
                        AppRtmCallManager.callInfoB.voiceContent = data.voiceMatch?.topicContent
                        AppRtmCallManager.callInfoB.mCallType = CallTypes.VOICE
                        AppRtmCallManager.callInfoB.mvUuid = data.mvUuid
                        requireView().findViewById<CircleProgressBar>(R.id.progress_bar).reset()
                        //连接语音
                        param.channel?.run {
                            // The channel is joined only when the parsed param carries a channel.
                            AgoraManager.joinChannel(this, Constants.MediaType.AUDIO_ONLY, 1)
                        }
                        AppRtmCallManager.callInfoB.mRemoteInvitation?.run {
                            // The call is answered only if an invitation is still stored; the type
                            // 11 event clears it.
                            AppRtmCallManager.answerCall(this)
                        }

                        CallingActivity.startCallActivity(activity, param.channel, notifiesItemB.heuid,
                                notifiesItemB.title, CallTypes.VOICE)
                        // The dialog is dismissed only after the call screen has been launched.
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Listeners are detached and the timer is stopped before super tears the view down.
        requireView().findViewById<TextView>(R.id.txt_callnotice_refuse).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.txt_callnotice_accept).setOnClickListener(null)
        disposable?.dispose()
        requireView().findViewById<CircleProgressBar>(R.id.progress_bar).reset()
        super.onDestroyView()
    }

    override fun applyWindowStyle(win: Window) {
        with(win) {
            // The dialog fills the screen, is pinned to the top and slides in.
            setWindowAnimations(R.style.BaseDialog_SlideInTop)

            // Removing the decor padding lets MATCH_PARENT reach the screen edges.
            decorView.setPadding(0, 0, 0, 0)
            val layoutParams: WindowManager.LayoutParams = attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = layoutParams
            setGravity(Gravity.TOP)
        }
    }

    /**
     * Because the subscription is sticky, an event posted while the dialog was paused is delivered
     * when onResume registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: CallEvent) {
        // Removing the sticky copy keeps the same event from being delivered again on the next
        // resume.
        EventBus.getDefault().removeStickyEvent(event)
        // Only type 11 tears the call down; every other CallEvent is ignored here.
        if (event.type == 11) {
            AppRtmCallManager.callInfoB.mChannel = null
            AppRtmCallManager.callInfoB.mRemoteInvitation = null
            AgoraManager.leaveChannel()


            disposable?.dispose()
            requireView().findViewById<CircleProgressBar>(R.id.progress_bar).reset()
            dismiss()

        }
    }

    override fun onPause() {
        super.onPause()
        // Events are received only between onResume and onPause.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

}
