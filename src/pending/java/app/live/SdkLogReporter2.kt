package app.live

import live.ApiParams

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.data.been.ApiResult

/**
 * Fire-and-forget: the subscription is not kept and errors are ignored.
 */
private fun report(title: String) {
    // The title is suffixed with the current user's id, nickname and phone.
    val body = ApiParams.getInstance().requestTitle("sdk_api", "$title user[${getUser().id} ${getUser().nickName} ${getUser().phone}]", "rtc")
    apiService().sendFeedBack(body).observeOnMain().subscribeOnIO().subscribe(object : SimpleSubscriber<ApiResult<*>>() {
        override fun onError(e: Throwable) {
        }
    })
}

fun log(title: String) {
    report(title)
}
