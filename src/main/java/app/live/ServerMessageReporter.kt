/*
 * Reports IM SDK events and failed message sends to the backend. logSdkInfo posts a feedback entry
 * titled with the action and the current user's id, nickname and phone. onSendMessageFailed
 * forwards text messages that failed in sendMessage or onEnterRoom to the sendMsg API. The
 * forwarded message is flagged with fromServer and sent with the error code, error message and
 * channel. Both requests run on the IO scheduler, deliver on the main thread and ignore errors.
 */
package app.live

import live.ApiParams

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.data.been.ApiResult
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import org.json.JSONObject

object ServerMessageReporter {

    fun logSdkInfo(action: String) {
        reportSdkInfo(action)
    }

    fun onSendMessageFailed(channel: String, method: String, message: Message, error: RongIMClient.ErrorCode) {
        sendTextMessageToServer(channel, method, message, error)
    }

    private fun reportSdkInfo(action: String) {
        apiService().sendFeedBack(
            ApiParams.getInstance().requestTitle(
                "$action user[${getUser().id} ${getUser().nickName} ${getUser().phone}]", // title
                "rong", // remark
                "sdk_api" // type
            )
        )
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(
                object : SimpleSubscriber<ApiResult<*>>() {
                    // Errors are ignored, so a failed report has no effect on the caller.
                    override fun onError(e: Throwable) {
                    }
                }
            )
    }


    private fun sendTextMessageToServer(channel: String, method: String, message: Message, error: RongIMClient.ErrorCode) {
        // only the send and enter-room calls are reported
        if (method != "sendMessage" && method != "onEnterRoom") {
            return
        }

        // Messages with no content, or with content other than TextMessage, are not reported.
        val content = message.content ?: return
        if (content is TextMessage) {
            // The text body must be a JSON object. fromServer is added to it before it is resent
            // as a string.
            val jsObj = JSONObject(content.content)
            jsObj.put("fromServer", 1)
            logDebug("sendTextMsgByServer $channel $message")

            apiService().sendMsg(ApiParams.getInstance().reportError(jsObj.toString(), "" + error.value, error.message, channel))
                .compose(ApiResultTransformer())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(object : SimpleSubscriber<ApiResult<*>>() {

                    override fun onNext(t: ApiResult<*>) {
                        logDebug("sendTextMsgByServer onNext ${t.errcode}")
                    }

                    override fun onError(e: Throwable) {

                    }

                })
        }
    }
}
