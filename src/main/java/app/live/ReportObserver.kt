/*
 * Subscriber that shows a fixed toast on every result it receives, whatever its errcode.
 */
package app.live

import com.velmenia.live.data.been.ApiResult

class ReportObserver : SimpleSubscriber<ApiResult<Any?>>() {

    override fun onNext(apiResult: ApiResult<Any?>) {
        super.onNext(apiResult)
        ToastUtil.show("举报成功")
    }
}
