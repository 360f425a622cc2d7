/*
 * Runs ResponseChecker.checkResponse on each emitted result inside map and re-emits the same
 * object, so any exception from the check ends the stream as an error.
 */
package app.live

import com.velmenia.live.data.been.ApiResult
import io.reactivex.ObservableTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource

internal class ApiResultTransformer<T : ApiResult<*>> : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.map {
            ResponseChecker.checkResponse(it)
            it
        }
    }
}
