package app.live

import androidx.lifecycle.ViewModel
import com.velmenia.live.data.been.ApiResult

/**
 * Sends the withdrawal contact and bank details to the server. The callback runs only when the
 * server accepts them (errcode 0); otherwise its message is shown.
 */
class BankBindViewModel : ViewModel() {

    fun bindBank(
        source: ActivityLifecycleSource,
        areaCode: String,
        phone: String,
        bankInfo: String,
        withdrawId: Long,
        onBound: ReturnCallback<UnitValue>
    ) {
        ApiManager.getInstance().apiService
            .bindWithdrawBankInfo(areaCode, phone, bankInfo, withdrawId)
            .compose(RxTransformers.applySchedulers(source))
            .subscribe(object : ApiObserver<ApiResult<*>>(source as? android.content.Context) {
                override fun onSuccess(t: ApiResult<*>) {
                    if (t.errcode == 0) {
                        onBound.invoke()
                    } else {
                        ToastUtil.show(t.msg)
                    }
                }
            })
    }
}
