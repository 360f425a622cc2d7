/*
 * Refreshes the fan-brand info kept in shared preferences from the server. fetchFansBrand returns
 * at once when no fbUuid is saved. Otherwise FansBrandObserver saves the returned uuid, name and
 * level when fbStatus is 1, and saves empty values with level 0 for any other status.
 */
package app.live

import live.ApiParams

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.FansBrandDetailDto

object FansBrandManager {

    fun fetchFansBrand() {
        val fbUuid = SharedPrefsUtil.getInstance().fbUuid
        if (fbUuid.isNullOrEmpty()) return
        apiService().getFansBrandDetail(ApiParams.getInstance().requestFbUuid(fbUuid))
            .map(ApiResultDataMapper<FansBrandDetailDto>())
            .subscribeOnIO()
            .observeOn(RxSchedulers.observeScheduler())
            .subscribe(FansBrandObserver())
    }

    class FansBrandObserver : SimpleSubscriber<FansBrandDetailDto>() {
        override fun onNext(t: FansBrandDetailDto) {
            if (t.fbStatus == 1) SharedPrefsUtil.getInstance()
                .saveFbInfo(t.fbUuid, t.fbName, t.fbLevel)
            else SharedPrefsUtil.getInstance().saveFbInfo("", "", 0)
        }

        /**
         * Errors are swallowed, so a failed request keeps the stored info.
         */
        override fun onError(e: Throwable) {
        }
    }
}
