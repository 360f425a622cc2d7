/*
 * Throws ServerException for a null response (code -999) or any non-zero errcode; it returns
 * normally only when errcode is 0.
 */
package app.live

import com.velmenia.live.core.api.ServerException
import com.velmenia.live.data.been.ApiResult

object ResponseChecker {
    fun checkResponse(resp: ApiResult<out Any?>?) {
        resp ?: throw ServerException(-999, "resp null pointer")
        if (resp.errcode != 0) {
            throw ServerException(resp.errcode, resp.msg)
        }
    }
}
