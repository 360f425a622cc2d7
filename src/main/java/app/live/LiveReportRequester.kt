package app.live

import live.ApiParams

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.postStickyEvent
import com.velmenia.live.data.been.ApiResult

class LiveReportRequester : BaseViewModel() {

    /**
     * The arguments go to updateProfile in the order given.
     */
    fun sendReport(reportType: String?, contractAddress: String?, walletType: Int?, commonAddress: String?, seatType: String?, address: String?) {
        // A null walletType sends nothing and posts no event.
        walletType?.let {
            apiService()
                    .updateMember(ApiParams.getInstance().updateProfile(
                            reportType, contractAddress, it, commonAddress, seatType, address))
                    .compose(ApiResultTransformer<ApiResult<*>>())
                    .subscribeOnIO()
                    .observeOnMain()
                    .subscribe(ReportSubscriber())
            }
        }

    /**
     * 订阅
     * */
    class ReportSubscriber : SimpleSubscriber<ApiResult<*>>() {

        override fun onNext(t: ApiResult<*>) {
            // Success is posted sticky, so a subscriber that registers later still receives it.
            // Failure is posted as a normal event.
            postStickyEvent(EmptyMarker2())
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            postEvent(EmptyPlaceholderOne())
        }
    }

}
