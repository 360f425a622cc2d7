package app.live

import com.velmenia.live.data.been.ApiResult

internal class ApiResultTransformer<T : ApiResult<*>> : ObservableTransformer2<T, T> {

    override fun transform(upstream: Observable2<T>): ObservableSource2<T> {
        // Passes each result on unchanged; if checkResponse throws, the stream ends with onError.
        return upstream.map {
            ApiResultChecker.checkResponse(it)
            it
        }
    }
}
