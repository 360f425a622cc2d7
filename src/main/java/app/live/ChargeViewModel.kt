/*
 * Fetches the user's charge data and the charge rules from the API. Each response goes through
 * ApiResultDataMapper on an IO thread and is then stored in the matching holder on the main
 * thread. The two loads share no state and can be called in any order. Only onNext is overridden,
 * so a request that fails never reaches setValue and leaves its holder as it was.
 */
package app.live

import live.ApiParams

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.charge.ChargeRule
import com.velmenia.live.data.been.charge.UserChargeData

class ChargeViewModel : BaseViewModel() {
    val chargeRules = LiveDataHolder<ChargeRule>()
    val userChargeData = LiveDataHolder<UserChargeData>()

    fun loadUserCharge() {
        apiService().getChargeData()
            .map(ApiResultDataMapper<UserChargeData>())
            .subscribeOnIO().observeOnMain()
            .subscribe(object : SimpleSubscriber<UserChargeData>() {
                override fun onNext(t: UserChargeData) {
                    // The value is set on the main thread because observeOnMain comes before
                    // subscribe.
                    userChargeData.setValue(t)
                }
            })
    }

    fun loadChargeRules() {
        apiService().getProductList(ApiParams.getInstance().requestBaseAlt())
            .map(ApiResultDataMapper<ChargeRule>())
            .subscribeOnIO().observeOnMain()
            .subscribe(object : SimpleSubscriber<ChargeRule>() {
                override fun onNext(t: ChargeRule) {
                    chargeRules.setValue(t)
                }
            })
    }
}
