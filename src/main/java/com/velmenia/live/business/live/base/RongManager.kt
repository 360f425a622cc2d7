/*
 * Keeps at most one chat room session open through the RongIM SDK, and routes every inbound, sent
 * and locally faked message through one shared dispatcher to the registered receivers. The private
 * channel field is the shared state. joinChannel2 records it before joining and skips a repeat
 * join of the same name. Leaving, a failed join and a successful reconnect clear it, but only
 * while it still names that room, so a later join of another room is kept. A reconnect runs only
 * when the join fails with APP_NOT_CONNECT, and it calls joinChannel2 again once connected. When
 * enable is false every SDK call is skipped, but channel is still recorded.
 */
package com.velmenia.live.business.live.base

import app.live.AppConfig
import app.live.DebugLogger
import app.live.MessageReceiver
import app.live.ServerMessageReporter
import app.live.SharedPrefsUtil
import com.velmenia.live.R
import com.velmenia.live.core.utils.getAppContext
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.runOnIO
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.data.been.TIMMessageBean
import com.velmenia.live.thridsdk.rongyun.RongChatroomKit
import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

object RongManager {
    /**
     * Name of the room last passed to joinChannel2, or null once it has been left, has failed or
     * is being retried.
     */
    private var channel: String? = null
    private val logger: DebugLogger by lazy {
        DebugLogger("RongIMManager")
    }
    /**
     * Read once, on first use, so later changes to imSdkClient are not seen while the process
     * lives.
     */
    private val enable: Boolean by lazy {
        AppConfig.getInstance().imSdkClient.contains("_rong_")
    }
    /**
     * This one instance is handed to RongIM on every join and also gets sent and faked messages,
     * so receivers see all three kinds through the same onReceived call.
     */
    private val dispatcher: RongIMReceiveMessageDispatcher by lazy {
        RongIMReceiveMessageDispatcher()
    }

    fun release() {
        logger.info("release $channel")

        // Receivers are dropped before leaving, so nothing reaches them until addReceiveListener
        // is called again.
        dispatcher.clearListeners()

        // channel is cleared as soon as leaving starts, so the same room can be joined again at once.
        channel?.let { needLeaveChannel ->
            channel = null
            leaveChannel(needLeaveChannel)
        }
    }

    fun joinChannel2(channel: String, selfRole: Int) {
        // Calling joinChannel2("a") twice joins once. Because channel is set before the enable
        // check, a disabled SDK still blocks a repeat join of "a".
        if (RongManager.channel == channel) return
        RongManager.channel = channel

        logger.info("joinChannel(switch) $channel $enable")
        if (!enable) return

        RongIM.setOnReceiveMessageListener(dispatcher)
        RongIMClient.getInstance().joinChatRoom(channel, -1, object : RongIMClient.OperationCallback() {
            override fun onError(errorCode: RongIMClient.ErrorCode) {
                logger.info("joinChannel onError $channel errorCode ${errorCode.value} ${errorCode.message}")
                // Only APP_NOT_CONNECT leads to a connect-and-retry. Every other error code is
                // handled as a join failure at once.
                if (errorCode.value == RongIMClient.ErrorCode.APP_NOT_CONNECT.value) {
                    internalConnect(channel, selfRole)
                } else {
                    onJoinRoomFailure(channel, selfRole)
                }
            }

            override fun onSuccess() {
                logger.info("joinChannel onSuccess $channel")
            }
        })
    }

    fun sendChannelMessage(data: TIMMessageBean) {
        logger.info("sendChannelMessage ${data.channel} $enable $data")
        if (!enable) return

        // A null or empty channel sends nothing and dispatches nothing.
        data.channel?.takeIf { it.isNotEmpty() }?.let { channel ->
            val messageContent = TextMessage.obtain(data.toJson2())
            val message = Message.obtain(channel, Conversation.ConversationType.CHATROOM, messageContent)
            // Sensitive messages are only delivered locally and never sent to the chat room
            data.data?.sensi?.takeIf { it }?.let {
                logger.info("sendChannelMessage fake local sensitive message")
                handleChannelIMMessage(message)
            } ?: kotlin.run {
                RongIMClient.getInstance().sendMessage(
                    message,
                    null,
                    null,
                    object : IRongCallback.ISendMessageCallback {
                        override fun onAttached(message: Message) {
                            logger.info("sendChannelMessage onAttached ${(message.content as? TextMessage)?.content}")
                        }

                        override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                            logger.info("sendChannelMessage onError ${(message.content as? TextMessage)?.content} errorCode ${errorCode.value} ${errorCode.message}")

                            // The message itself is not resent. Only a NOT_IN_CHATROOM error
                            // starts a rejoin, and the failure is reported in every case.
                            tryRejoinExistChatRoom(channel, errorCode)

                            ServerMessageReporter.onSendMessageFailed(channel, data.method ?: "", message, errorCode)
                        }

                        override fun onSuccess(message: Message) {
                            logger.info("sendChannelMessage onSuccess ${(message.content as? TextMessage)?.content}")
                            // The sender's own messages are echoed locally after the server
                            // accepts them, so receivers handle them like inbound ones.
                            handleChannelIMMessage(message)
                        }
                    })
            }
        }
    }

    fun addReceiveListener(listener: MessageReceiver) {
        dispatcher.addListener(listener)
    }

    fun leaveChannel(channel: String) {
        logger.info("leaveChannel $channel $enable")
        // Cleared when leaving starts, so the same room can be joined again at once and a late
        // quit callback cannot erase that join.
        if (RongManager.channel == channel) {
            RongManager.channel = null
        }
        if (!enable) return

        RongIMClient.getInstance().quitChatRoom(channel, object : RongIMClient.OperationCallback() {
            override fun onError(errorCode: RongIMClient.ErrorCode) {
                logger.info("leaveChannel onError $channel errorCode ${errorCode.value} ${errorCode.message}")
            }

            override fun onSuccess() {
                logger.info("leaveChannel onSuccess $channel")
            }
        })
    }

    /**
     * Builds the message the same way sendChannelMessage does but never contacts the server. It
     * only dispatches locally, and still does nothing when enable is false or the channel is
     * empty.
     */
    fun sendFakeChannelMessage(data: TIMMessageBean) {
        logger.info("fakeChannelMessage ${data.channel} $enable $data")
        if (!enable) return

        data.channel?.takeIf { it.isNotEmpty() }?.let { channel ->
            val messageContent = TextMessage.obtain(data.toJson2())
            val message = Message.obtain(channel, Conversation.ConversationType.CHATROOM, messageContent)
            handleChannelIMMessage(message)
        }
    }

    private fun internalConnect(channel: String, selfRole: Int) {
        // A failed connect blanks the stored token, so the next call lands in the else branch,
        // which only clears channel and reports no failure.
        SharedPrefsUtil.getInstance().rongCloudToken?.takeIf { it.isNotEmpty() }?.let { token ->
            logger.info("internalConnect $channel $selfRole")
            RongIMClient.connect(token, object : RongIMClient.ConnectCallback() {
                override fun onError(e: RongIMClient.ErrorCode) {
                    logger.info("connect onError $channel errorCode ${e.value} ${e.message}")
                    SharedPrefsUtil.getInstance().setRongCloudToken("")
                    onJoinRoomFailure(channel, selfRole)
                }

                override fun onTokenIncorrect() {
                    logger.info("connect onTokenIncorrect")
                    SharedPrefsUtil.getInstance().setRongCloudToken("")
                    onJoinRoomFailure(channel, selfRole)
                }

                override fun onSuccess(s: String) {
                    logger.info("connect onSuccess $s")
                    // The channel was recorded before connecting; clear it so the join is not skipped
                    if (RongManager.channel == channel) {
                        RongManager.channel = null
                    }
                    // Goes through the full join again, so a second APP_NOT_CONNECT error
                    // reconnects again.
                    joinChannel2(channel, selfRole)
                }
            })
        } ?: kotlin.run {
            logger.error(" RongIMClient.connect token is null")
            // No reconnect is possible, so the channel is not kept recorded; a later join tries again.
            if (RongManager.channel == channel) {
                RongManager.channel = null
            }
        }
    }

    private fun handleChannelIMMessage(message: Message) {
        // Delivery moves to runOnIO, so receivers are not called on the thread that invoked the
        // SDK callback or the send method. left is always -1 here.
        runOnIO {
            dispatcher.onReceived(message, -1)
        }
    }

    private fun onJoinRoomFailure(channel: String, selfRole: Int) {
        // Only selfRole 1 (the host) counts as creating a room; every other value is treated as
        // entering one.
        val isCreateRoom = selfRole == 1
        if (RongManager.channel == channel) {
            RongManager.channel = null
        }
        // Calls init with the app context and then connect on RongChatroomKit on every join
        // failure, whatever the role.
        RongChatroomKit.also {
            it.init(getAppContext())
            it.connect()
        }
        // Only the creating side calls submitRequest with the channel name. Entering users get the
        // notice and the report only.
        if (isCreateRoom) AppConfig.getInstance().submitRequest(channel)
        // The failure text is resolved from resources and sent through onMessage, so every
        // receiver registered at that moment gets it.
        dispatcher.onMessage(with(if (isCreateRoom) R.string.create_room_failed else R.string.enter_room_failed) { getResString(this) })
        ServerMessageReporter.logSdkInfo("JoinRoomFailure b[$isCreateRoom]")
    }

    private fun tryRejoinExistChatRoom(channel: String, errorCode: RongIMClient.ErrorCode) {
        // Other error codes end here with nothing done. If the rejoin fails, it is logged and sent
        // through submitReport with the channel name and error code, and the message is not sent
        // again.
        if (errorCode.value == RongIMClient.ErrorCode.NOT_IN_CHATROOM.value) {
            RongIMClient.getInstance().joinExistChatRoom(channel, -1, object : RongIMClient.OperationCallback() {
                override fun onError(errorCode: RongIMClient.ErrorCode) {
                    logger.info("tryRejoinExistChatRoom onError errorCode ${errorCode.value} ${errorCode.message}")
                    AppConfig.getInstance().submitReport(
                        "joinExistChatRoom [$channel] onError",
                        "${errorCode.value} ${errorCode.message}",
                        "\u878d\u4e91"
                    )
                }

                override fun onSuccess() {
                    logger.info("tryRejoinExistChatRoom onSuccess $channel")
                }
            })
        }
    }
}
