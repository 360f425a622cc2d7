package app.live

import com.velmenia.live.data.been.ApiResult
import io.reactivex.functions.Function

/**
 * Maps an ApiResult to its data: a null result or a nonzero errcode ends the stream with the
 * ServerException of ResponseChecker, and so does a success without data.
 */
class ApiResultTransform<T> : Function<ApiResult<T>, T> {

    override fun apply(result: ApiResult<T>): T {
        ResponseChecker.checkResponse(result)
        return result.data ?: throw NullPointerException("result data is null")
    }
}
