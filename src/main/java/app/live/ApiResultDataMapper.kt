/*
 * Rx mapping step for ApiResult: it calls ResponseChecker.checkResponse on the result first, then
 * emits only its data field, so any exception that check throws ends the stream as an error.
 */
package app.live

import com.velmenia.live.data.been.ApiResult
import io.reactivex.functions.Function

class ApiResultDataMapper<T> : Function<@JvmSuppressWildcards ApiResult<T>, @JvmSuppressWildcards T> {
    @Throws(Exception::class)
    override fun apply(responseModel: ApiResult<T>): T {
        ResponseChecker.checkResponse(responseModel)
        return responseModel.data
    }

}
