/*
 * Loads one withdraw appeal's details on IO and publishes the result to appealInfo on the main
 * thread.
 */
package app.live

import androidx.lifecycle.ViewModel

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.AppealInfo

class WithdrawAppealDetailViewModel : ViewModel() {

    /**
     * Observers read this holder; it keeps the last published value until the next successful
     * load.
     */
    val appealInfo: LiveDataHolder<AppealInfo> = LiveDataHolder()

    fun loadAppealDetail(appealId: String) {
        apiService().memberWithdrawAppealDetail(appealId).subscribeOnIO().observeOnMain()
                .subscribe(object : ApiObserver<ApiResult<AppealInfo>>() {
                    override fun onSuccess(t: ApiResult<AppealInfo>) {
                        // errcode 500 leaves appealInfo unchanged, so observers keep the previous
                        // value; any other code publishes t.data as it is.
                        if (t.errcode == 500)
                            return
                        appealInfo.value = t.data
                    }
                })
    }
}
