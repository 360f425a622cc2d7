package app.live

import live.ApiParams

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.data.been.ApiResult

/**
 * Sends msg with the current user's id, nickname and phone appended, without waiting for the
 * result.
 */
fun log(msg: String){
    uploadLog(msg)
}


private fun uploadLog(msg: String) {
    apiService().sendFeedBack(ApiParams.getInstance().requestTitle(
            "sdk_api",
            "$msg user[${getUser().id} ${getUser().nickName} ${getUser().phone}]",
            "rtm"))
            .applyApiTransform().observeOnMain().subscribe(object : SimpleSubscriber<ApiResult<*>>() {

                override fun onError(e: Throwable) {
                    // errors are ignored
                }
            })
}
