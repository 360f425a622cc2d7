/*
 * Passes each ApiResult from a message send straight to the caller's callback.
 */
package app.live

import com.velmenia.live.data.been.ApiResult

class MessageSendObserver(private val callback: Function1<ApiResult<*>, UnitValue>) :
    SimpleSubscriber<ApiResult<*>>() {

    override fun onNext(t: ApiResult<*>) {
        callback(t)
    }
}
