/*
 * Queues RongIM private-message invitations to a live room and sends them one at a time. A
 * background RxJava interval fires every 300 ms. pendingRongIds is shared between callers and the
 * timer ticks, and all access to it synchronizes on the list itself. Each send posts a sticky
 * refresh event, shows a toast, builds a LiveLinkMessage from the room bean, with title and cover
 * values taken from preferences, and sends it as a private message.
 */
package com.velmenia.live.business.letter

import io.reactivex.disposables.Disposable
import app.live.ConversationListRefreshEvent
import app.live.LogUtils
import io.reactivex.Observable
import app.live.ToastUtil
import app.live.SharedPrefsUtil
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.business.letter.custom.LiveLinkMessage
import com.velmenia.live.data.been.LiveListPageBean
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object PrivateLetterHelper {
    /**
     * A FIFO queue of recipient ids. The head is removed only after its invite is handed off.
     */
    val pendingRongIds = mutableListOf<String>()
    var timerSubscription: Disposable? = null


    fun queueInvites(liveInfo:LiveListPageBean.LiveItemPageBean, rongIds: List<String>){
        synchronized(pendingRongIds) {
            pendingRongIds.addAll(rongIds)
            if (pendingRongIds.size>0) {
                // Each call cancels the running timer and starts a new one bound to this call's
                // liveInfo. Ids still queued from an earlier call are then sent with the newest
                // liveInfo. For example, if A and B are queued for room 1 and C is added for room
                // 2 before the first tick, all three go out with room 2's data.
                timerSubscription?.dispose()
                // The first tick fires after 300 ms. Three ids are sent at about 300, 600 and 900
                // ms, and the fourth tick finds the queue empty and disposes the timer.
                val interval = Observable.interval(300L, TimeUnit.MILLISECONDS)
                timerSubscription = interval.subscribeOnIO()
                    .subscribe {
                        synchronized(pendingRongIds) {
                            if (pendingRongIds.size>0){
                                val rongId = pendingRongIds[0]
                                sendInvite(liveInfo, rongId)
                                pendingRongIds.removeAt(0)
                            }else{
                                timerSubscription?.dispose()
                            }
                        }
                    }
            }
        }

    }

    private  fun sendInvite(bean: LiveListPageBean.LiveItemPageBean,rongId:String){
        // This runs once per recipient, so three ids produce three toasts and three refresh
        // events.
        EventBus.getDefault().postSticky(ConversationListRefreshEvent())
        ToastUtil.show(R.string.invitation_message_has_been_sent)
        val jsonMsg = JSONObject()
        jsonMsg.put("profilePicture", bean.roomOwnerProfilePicture)
        jsonMsg.put("nickName", bean.roomOwnerNickName)

        // The stored preference values take priority. The bean's nickname and picture are used
        // only when the keys are absent.
        val title = SharedPrefsUtil.getInstance().getString("ANCHOR_TITLE", bean.roomOwnerNickName)
        val cover = SharedPrefsUtil.getInstance().getString("ANCHOR_COVER", bean.roomOwnerProfilePicture)

        val liveLinkMessage = LiveLinkMessage(
            bean.roomId, bean.roomNo, bean.roomOwnerId,
            if (title == "") bean.roomOwnerNickName else title, cover, jsonMsg.toString()
        )
        val message =
            Message.obtain(rongId, Conversation.ConversationType.PRIVATE, liveLinkMessage)
        // The callback only logs. A failed send is neither retried nor put back in the queue.
        RongIMClient.getInstance()
            .sendMessage(message, null, null, object : IRongCallback.ISendMessageCallback {
                override fun onAttached(message: Message) {
                }

                override fun onSuccess(message: Message) {
                    LogUtils.log(this) { "私信 sendInviteMsg onSuccess $message" }

                }

                override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                    LogUtils.log(this) { "私信 sendInviteMsg onError $message" }
                }

            })
    }
}
