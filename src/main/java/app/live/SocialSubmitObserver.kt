/*
 * Logs the social account submission: one message on success and another on a ServerException,
 * while other errors are not logged.
 */
package app.live

import com.velmenia.live.core.api.ServerException
import com.velmenia.live.data.been.ApiResult

class SocialSubmitObserver : SimpleSubscriber<ApiResult<*>>() {

    override fun onNext(t: ApiResult<*>) {
        AppLogger.log("社交账号接口提交上报")
    }

    override fun onError(e: Throwable) {
        when (e) {
            is ServerException -> {
                AppLogger.log("社交账号接口提交上报失败")
            }
        }
    }
}
