/*
 * Handles RTM call callbacks, using the shared AppRtmCallManager.callInfoB as the state of the
 * current call. mChannel must be set for calls to be placed or joined. mCallType and mSubscriber
 * identify the calling side, and mRemoteInvitation holds an accepted incoming invitation. Screens
 * open on whatever FragmentActivity ActivityTracker reports as current. The steps that need a
 * screen stop when there is none.
 */
package com.velmenia.live.business.square

import androidx.fragment.app.FragmentActivity
import app.live.ActivityTracker
import app.live.CallEvent
import app.live.CallTypes
import app.live.MatchEvent
import app.live.RtmClientCallListener
import com.velmenia.live.business.live.base.RtcManager as AgoraManager
import com.velmenia.live.business.square.activity.CallingActivity
import com.velmenia.live.business.square.fragment.CallPhoneDialogFragment
import com.velmenia.live.core.utils.fromJson2 as parseJson
import com.velmenia.live.core.utils.postStickyEvent
import com.velmenia.live.data.been.square.CallNotifiesB
import com.velmenia.live.data.been.square.CallParamB
import io.agora.rtc.Constants
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation

/**
 * The app's side of square voice calls, on AppRtmCallManager's call dispatcher. The calling party of
 * a match calls its peer once the peer is online; an incoming call ends matching and shows the call
 * dialog on the screen in front; a call its caller cancels ends that dialog (CallEvent 11); an
 * accepted call joins the audio channel and opens the calling screen.
 */
object SquareCallListener : RtmClientCallListener {
    /**
     * Read anew on each access. It is null when nothing is tracked or when the current screen is
     * not a FragmentActivity.
     */
    private val front: FragmentActivity?
        get() = ActivityTracker.getInstance().currentActivity as? FragmentActivity

    /**
     * Only the calling side acts, and only when all of these hold: a channel is set, the peer is
     * online, the type is CALL and the uid is the subscriber. MatchEvent 12 is posted before the
     * call is placed.
     */
    override fun onOnlineStatus(peerUid: String, online: Boolean) {
        val info = AppRtmCallManager.callInfoB
        val channel = info.mChannel ?: return
        if (online && info.mCallType == CallTypes.CALL && peerUid == info.mSubscriber) {
            postStickyEvent(MatchEvent(12))
            AppRtmCallManager.makeCall(peerUid, channel)
        }
    }

    override fun onRemoteInvitationReceived(remoteInvitation: RemoteInvitation?) {
        val invitation = remoteInvitation ?: return
        // Null content is parsed as an empty string. An invitation whose content does not parse to
        // CallParamB is dropped.
        val param = (invitation.content ?: "").parseJson(CallParamB::class.java) ?: return
        // With no front FragmentActivity the invitation is neither stored nor shown.
        val activity = front ?: return
        AppRtmCallManager.callInfoB.mRemoteInvitation = invitation
        postStickyEvent(MatchEvent(12))
        CallPhoneDialogFragment.newInstance(CallNotifiesB(param.nickName, param.profilePicture,
                invitation.callerId, invitation.content, CallTypes.VOICE))
                .show(activity.supportFragmentManager, "call")
    }

    override fun onRemoteInvitationCanceled(remoteInvitation: RemoteInvitation?) {
        postStickyEvent(CallEvent(11))
    }

    /**
     * On the calling side, a peer's acceptance joins mChannel with audio only and opens the
     * calling screen with the subscriber and nickname. Nothing happens if mChannel is null.
     */
    override fun onLocalInvitationAccepted(localInvitation: LocalInvitation?, response: String?) {
        val info = AppRtmCallManager.callInfoB
        val channel = info.mChannel ?: return
        AgoraManager.joinChannel(channel, Constants.MediaType.AUDIO_ONLY, 1)
        CallingActivity.startCallActivity(front, channel, info.mSubscriber, info.nickname, CallTypes.TYPE_CALL)
    }

    /**
     * These callbacks are empty, so refused, canceled and failed calls change no state here.
     */
    override fun onLocalInvitationReceivedByPeer(localInvitation: LocalInvitation?) {}
    override fun onLocalInvitationRefused(localInvitation: LocalInvitation?, response: String?) {}
    override fun onLocalInvitationCanceled(localInvitation: LocalInvitation?) {}
    override fun onLocalInvitationFailure(localInvitation: LocalInvitation?, errorCode: Int) {}
    override fun onRemoteInvitationAccepted(remoteInvitation: RemoteInvitation?) {}
    override fun onRemoteInvitationRefused(remoteInvitation: RemoteInvitation?) {}
    override fun onRemoteInvitationFailure(remoteInvitation: RemoteInvitation?, errorCode: Int) {}
}
