package app.live

import live.ApiParams

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.data.been.ApiResult

/**
 * Reports SDK events (RTM by default, RTC with sdk = "rtc") as feedback: msg with the current
 * user's id, nickname and phone appended, sent without waiting for the result.
 */
object SdkLogReporter {

    @JvmStatic
    @JvmOverloads
    fun log(msg: String, sdk: String = "rtm") {
        uploadLog(msg, sdk)
    }

    // Fire-and-forget: the subscription is not kept and errors are ignored.
    private fun uploadLog(msg: String, sdk: String) {
        apiService().sendFeedBack(ApiParams.getInstance().requestTitle(
                "sdk_api",
                "$msg user[${getUser().id} ${getUser().nickName} ${getUser().phone}]",
                sdk))
                .subscribeOnIO().observeOnMain().subscribe(object : SimpleSubscriber<ApiResult<*>>() {

                    override fun onError(e: Throwable) {
                        // errors are ignored
                    }
                })
    }
}
