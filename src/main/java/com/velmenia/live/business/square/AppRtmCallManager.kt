/*
 * Wraps one lazily created Agora RTM client for person-to-person calling. It logs in as the
 * current user, publishes that user's nickname and avatar as attributes, sends call invitations
 * and text messages, checks whether peers are online, and accepts, refuses or cancels calls.
 * Client events fan out through three dispatchers, and call events reach SquareCallListener plus
 * any listener added with addCallListener. The loggedIn flag and the localInvitations map are
 * written only inside runOnMain blocks after SDK success callbacks. queryOnlineStatus does nothing
 * but start a login until login2 has succeeded.
 */
package com.velmenia.live.business.square

import com.velmenia.live.business.live.base.RtmClientCallDispatcher
import com.velmenia.live.business.live.base.RtmClientChannelMessageDispatcher
import com.velmenia.live.business.live.base.RtmClientMessageDispatcher
import app.live.DebugLogger
import com.velmenia.live.core.utils.getAppContext as appContext
import com.velmenia.live.core.utils.getUser as currentUser
import com.velmenia.live.core.utils.runOnUiThread as runOnMain
import com.velmenia.live.core.utils.toJson2 as toJson
import com.velmenia.live.data.been.square.CallInfoB
import com.velmenia.live.data.been.square.CallParamB
import com.velmenia.live.data.been.square.TopicMatchB
import io.agora.rtm.ErrorInfo
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmAttribute
import io.agora.rtm.RtmCallManager
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import app.live.AgoraLocalIdProvider
import app.live.AppConfig
import app.live.RtmClientCallListener
import app.live.JoinChannelInfo

object AppRtmCallManager {
    /**
     * Stores the joined channel in channelMap under its name, so joining a second channel with the
     * same name replaces the first entry.
     */
    private class JoinChannelOnSuccess(private val info: JoinChannelInfo) : () -> Unit {
        override fun invoke() {
            channelMap[info.channelName] = info.rtmChannel
        }
    }

    /**
     * Clearing the flag makes the next login2 call perform a real login instead of returning
     * early.
     */
    private object LogoutOnSuccess : () -> Unit {
        override fun invoke() {
            loggedIn = false
        }
    }

    private val logger by lazy { DebugLogger("LiveRtmManager") }
    private val dispatcher by lazy { RtmClientMessageDispatcher() }
    private val channelDispatcher by lazy { RtmClientChannelMessageDispatcher() }
    /**
     * SquareCallListener is attached when the dispatcher is built, so it is in place before the
     * client can hand over any call event.
     */
    private val callDispatcher by lazy { RtmClientCallDispatcher().apply { addListener(SquareCallListener) } }

    /**
     * Any method that touches the client creates it on first use, with the message dispatcher as
     * its client listener. The call dispatcher is hooked in only if the SDK exposes a call
     * manager.
     */
    private val client: RtmClient by lazy {
        val client = RtmClient.createInstance(appContext(), AgoraLocalIdProvider.localId, dispatcher)
            .also {
                it.rtmCallManager?.setEventListener(callDispatcher)
            }
        client
    }
    /**
     * makeCall copies the match, topic and channel fields from this object into the invitation
     * payload at send time, so callers must fill it in first.
     */
    val callInfoB: CallInfoB by lazy {
        CallInfoB()
    }
    private val channelMap: MutableMap<String, RtmChannel> = mutableMapOf()
    /**
     * Only the login success path sets this to true, and it does so on the main thread;
     * LogoutOnSuccess sets it back to false.
     */
    private var loggedIn = false

    /**
     * Reads the current user on every access rather than caching the id.
     */
    private val userId: Int
        get() = currentUser().id

    /**
     * Holds outgoing invitations keyed by the callee's numeric id. An entry is added only after
     * the send succeeds, and hangupCall reads it to cancel the call.
     */
    private val localInvitations: MutableMap<Int, LocalInvitation> = mutableMapOf()

    /**
     * Keeps the last attribute list published for each user id; each setRtmAttributes call
     * replaces it.
     */
    private val attributesMap: MutableMap<Int, List<RtmAttribute>> = mutableMapOf()

    /**
     * The early return only covers a finished login, because loggedIn turns true in the success
     * callback. Two calls made before the first one completes will therefore both start a login.
     */
    fun login2() {
        if (loggedIn) {
            logger.info("login $loggedIn")
            return
        }
        logger.info("login")
        val userId = this.userId.toString()
        client.login(null, userId, object : ResultCallback<Void> {
            override fun onSuccess(void: Void?) {
                logger.info("login $userId onSuccess")
                // Attributes are published only after login succeeds, so the client has a live
                // session when the update is sent.
                runOnMain {
                    loggedIn = true
                    setRtmAttributes(userId.toInt())
                }
            }

            // loggedIn stays false here, so the next login2 or queryOnlineStatus call tries again.
            override fun onFailure(errorInfo: ErrorInfo?) {
                logger.info("login $userId onFailure errorInfo[${errorInfo?.errorCode}][${errorInfo?.errorDescription}]")
            }
        })
    }

    fun addEventListener(listener: RtmClientListener) {
        dispatcher.addListener(listener)
    }

    fun removeEventListener(listener: RtmClientListener) {
        dispatcher.removeListener(listener)
    }

    fun addCallListener(listener: RtmClientCallListener) {
        callDispatcher.addListener(listener)
    }

    fun removeCallListener(listener: RtmClientCallListener) {
        callDispatcher.removeListener(listener)
    }

    /**
     * 给特定用户发起系统呼叫
     * Make a system call to a specific user
     * @param peerUid 被叫用户
     * @param channel 呼叫频道标识
     */
    fun makeCall(peerUid: String, channel: String) {
        logger.info("makeCall peerUid $peerUid channel $channel")
        // Without a call manager the call is dropped with nothing more than the log line above.
        val rtmCallManager = client.rtmCallManager ?: return
        val localInvitation = rtmCallManager.createLocalInvitation(peerUid).apply {
            channelId = channel
            // The JSON payload mixes the current user's id, nickname and picture with the
            // callInfoB fields as they are at this moment.
            content = CallParamB(
                id = currentUser().id,
                nickName = currentUser().nickName,
                profilePicture = currentUser().profilePicture,
                channel = callInfoB.mChannel,
                topic = TopicMatchB(callInfoB.voiceContent, callInfoB.voiceTitle, callInfoB.voiceId),
                type = callInfoB.matchType, //匹配类型
                matchType = callInfoB.clickMatchType //用户点击的匹配类型
            ).toJson()
        }
        if (localInvitation == null) {
            logger.info("makeCall localInvitation null")
            return
        }

        rtmCallManager.sendLocalInvitation(localInvitation, object : ResultCallback<Void> {
            override fun onSuccess(void: Void?) {
                logger.info("makeCall $peerUid onSuccess")
                runOnMain {
                    // Example: a successful call to "1024" is stored under 1024, so
                    // hangupCall(1024, null) can cancel it. A later call to the same peer
                    // overwrites the entry.
                    localInvitations[peerUid.toInt()] = localInvitation
                }
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                logger.info("makeCall $peerUid onFailure errorInfo[${errorInfo?.errorCode}][${errorInfo?.errorDescription}]")
            }
        })

    }

    /**
     * 给特定用户发点对点消息
     * Send a point-to-point message to a specific user
     *
     * @param text 文本消息
     * @param userId 收信人 ID
     */
    fun sendTextToPeer(text: String?, userId: String?) {
        // If the client returns no message, nothing is sent and no callback runs.
        val rtmMessage: RtmMessage? = client.createMessage()
        if (rtmMessage != null) {
            rtmMessage.text = text
            client.sendMessageToPeer(userId, rtmMessage, CreateMessageCallback())
        }

    }

    /**
     * Reports the outcome of sendMessageToPeer by logging only; callers get no result back.
     */
    class CreateMessageCallback : ResultCallback<Void> {
        override fun onSuccess(p0: Void?) {
            logger.info("createMessage $p0 onSuccess")
        }

        override fun onFailure(p0: ErrorInfo?) {
            logger.info("createMessage $p0 onFailure")
        }

    }

    /**
     * 给特定用户发放 rtm 用户属性
     * @param userId 用户ID
     */
    fun setRtmAttributes(userId: Int) {
        // The values come from AppConfig's user bean, not from the userId argument, which only
        // serves as the map key.
        attributesMap[userId] =
                listOf(
                    RtmAttribute("nickname", AppConfig.getInstance().userBean.nickName),
                    RtmAttribute("headurl", AppConfig.getInstance().userBean.profilePicture)
                )
        client.addOrUpdateLocalUserAttributes(attributesMap[userId], SetAttributesCallback())
        // This runs as soon as the request is handed to the client; SetAttributesCallback logs the
        // real outcome.
        logger.info("setRtmAttribute onSuccess")


    }

    class SetAttributesCallback : ResultCallback<Void> {

        override fun onSuccess(p0: Void?) {
            logger.info("setLocalUserAttributes  onSuccess")
        }

        override fun onFailure(p0: ErrorInfo?) {
            logger.info("setLocalUserAttributes  onFailure errorInfo[${p0?.errorCode}][${p0?.errorDescription}]")
        }
    }

    /**
     * 查询是特定用户否在线
     * query whether a specific user is online
     */
    fun queryOnlineStatus(peerUid: String) {
        // No status is delivered for this query; the caller has to query again once the login has
        // gone through.
        if (!loggedIn) {
            logger.info("queryPeersOnlineStatus to login")
            login2()
            return
        }
        logger.info("queryPeersOnlineStatus peerUid $peerUid")
        client.queryPeersOnlineStatus(setOf(peerUid), QueryOnlineStatusCallback(peerUid))
    }

    class QueryOnlineStatusCallback(private val peerUid: String) : ResultCallback<Map<String, Boolean>> {
        override fun onSuccess(response: Map<String, Boolean>?) {
            logger.info("queryPeersOnlineStatus $peerUid onSuccess")
            // A null response, or one without this peer, counts as offline.
            val isOnLine = response?.get(peerUid) ?: false
            callDispatcher.onOnlineStatus(peerUid, isOnLine)
        }

        override fun onFailure(errorInfo: ErrorInfo?) {
            logger.info("queryPeersOnlineStatus $peerUid onFailure errorInfo[${errorInfo?.errorCode}][${errorInfo?.errorDescription}]")
            // A failed query is also reported as offline, so listeners get an answer for every
            // query that reaches the client.
            callDispatcher.onOnlineStatus(peerUid, false)
        }

    }


    /**
     * 接受系统呼叫
     * Accept system calls
     * @param invitation 用户呼叫信息
     */
    fun answerCall(invitation: RemoteInvitation) {
        logger.info("answerTheCall invitation $invitation")
        // If there is no call manager, the invitation is neither accepted nor answered by any
        // callback.
        val rtmCallManager = client.rtmCallManager
        rtmCallManager?.acceptRemoteInvitation(
            invitation, AnswerCallCallback(invitation)
        )

    }

    /**
     * Only logs the result of acceptRemoteInvitation; nothing else is notified from here.
     */
    class AnswerCallCallback(private val invitation: RemoteInvitation) : ResultCallback<Void> {
        override fun onSuccess(p0: Void?) {
            logger.info("answerTheCall $invitation onSuccess")
        }

        override fun onFailure(p0: ErrorInfo?) {
            logger.info("answerTheCall $invitation onFailure errorInfo[${p0?.errorCode}][${p0?.errorDescription}]")
        }
    }

    /**
     * 挂断系统呼叫（取消呼叫本地或者拒绝对方的呼叫）
     * Hang up the system call (cancel the call local or refuse the other party's call)
     * @param userId 用户ID
     * @param invitation 用户呼叫信息
     */
    fun hangupCall(userId: Int, invitation: RemoteInvitation?) {
        logger.info("hangupTheCall invitation $invitation")
        val manager = client.rtmCallManager ?: return

        // A null invitation means the local user cancels their own outgoing call to userId. If no
        // invitation is stored for that id, nothing happens, and a cancelled entry stays in the
        // map.
        if (invitation == null) {
            localInvitations[userId]?.let {
                logger.info("cancelLocalInvitation invitation $it")
                manager.cancelLocalInvitation(it, CancelInvitationCallback(manager, invitation))
            }

        } else {
            // A non-null invitation is an incoming call, which is refused rather than cancelled.
            manager.refuseRemoteInvitation(
                invitation, RefuseInvitationCallback(invitation)
            )
        }

    }

    /**
     * hangupCall always passes a null invitation, so both log lines print null instead of the
     * cancelled invitation.
     */
    class CancelInvitationCallback(
        manager: RtmCallManager?,
        private val invitation: RemoteInvitation?
    ) : ResultCallback<Void> {
        override fun onSuccess(p0: Void?) {
            logger.info("cancelLocalInvitation $invitation onSuccess")
        }

        override fun onFailure(p0: ErrorInfo?) {
            logger.info("cancelLocalInvitation $invitation onFailure errorInfo[${p0?.errorCode}][${p0?.errorDescription}]")

        }

    }

    /**
     * Logs the outcome of refuseRemoteInvitation using the refused invitation's text form.
     */
    class RefuseInvitationCallback(private val invitation: RemoteInvitation) : ResultCallback<Void> {
        override fun onSuccess(p0: Void?) {
            logger.info("hangupTheCall $invitation onSuccess")
        }

        override fun onFailure(p0: ErrorInfo?) {
            logger.info("hangupTheCall $invitation onFailure errorInfo[${p0?.errorCode}][${p0?.errorDescription}]")
        }
    }
}
