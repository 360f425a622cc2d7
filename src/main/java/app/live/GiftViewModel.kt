/*
 * Fetches guided-gift data and daily-charge info from the API and publishes each into its own
 * holder.
 */
package app.live

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.DayChargeBean
import com.velmenia.live.data.been.GiftListBean
import app.live.SkipGiftGuideEvent as GiftListLoadFailedEvent

class GiftViewModel : BaseViewModel() {

    /**
     * 礼物数据
     */
    val giftList = LiveDataHolder<GiftListBean>()

    /**
     * 每日充值信息
     */
    val dayCharge = LiveDataHolder<DayChargeBean>()

    /**
     * 加载礼物数据
     */
    fun loadGiftList() {
        // A failure posts SkipGiftGuideEvent, imported here under the name
        // GiftListLoadFailedEvent; a success posts the gift list to giftList.
        apiService().getGuidedGiftInfo()
                .map(ApiResultDataMapper<GiftListBean>())
                .ioToMain()
                .toRequest()
                .subscribe(object : SimpleSubscriber<GiftListBean>() {
                    override fun onNext(t: GiftListBean) {
                        giftList.postValue(t)
                    }

                    override fun onError(e: Throwable) {
                        postEvent(GiftListLoadFailedEvent())
                    }
                })
    }

    /**
     * 加载每日充值信息
     */
    fun loadDayCharge() {
        // There is no onError override, so failures get SimpleSubscriber's default handling and
        // dayCharge keeps its previous value. Unlike giftList, this value is set with setValue
        // rather than postValue.
        apiService().getDayChargeActivityInfo()
                .map(ApiResultDataMapper<DayChargeBean>())
                .ioToMain()
                .toRequest()
                .subscribe(object : SimpleSubscriber<DayChargeBean>() {
                    override fun onNext(t: DayChargeBean) {
                        dayCharge.setValue(t)
                    }
                })
    }
}
