/*
 * Fetches task data from the API. Each request is mapped through ApiResultDataMapper and moved
 * between schedulers with subscribeOnIO and observeOnMain. Daily missions land in the
 * dayMissionData holder. Gift receipts and sign-in go back through callbacks whose observers are
 * bound to a LifecycleOwner before subscribing.
 */
package app.live

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.sign.SignBean
import com.velmenia.live.data.been.task.DayMissionBean
import com.velmenia.live.data.been.task.GiftReceiveBean
import androidx.lifecycle.LifecycleOwner

class TaskRepository : BaseViewModel() {

    /**
     * task
     */
    val dayMissionData = LiveDataHolder<DayMissionBean>()

    fun loadDayMissions() {
        apiService().getDayMission()
                .map(ApiResultDataMapper<DayMissionBean>()).subscribeOnIO()
                .observeOnMain()
                .subscribe(object : SimpleSubscriber<DayMissionBean>() {
                    override fun onNext(t: DayMissionBean) {
                        dayMissionData.value = t
                    }

                    // Failures are dropped, so dayMissionData keeps its previous value.
                    override fun onError(e: Throwable) {
                    }
                })
    }

    fun loadGiftReceives(id: Int, owner: LifecycleOwner, callback: (List<GiftReceiveBean>) -> Unit) {
        val observer = GiftReceiveObserver(callback)
        // Bound to owner before subscribe, so the binding is in place before any result is
        // delivered.
        observer.attachLifecycle(owner)
        apiService().receiveMissionGift(id).map(ApiResultDataMapper<List<GiftReceiveBean>>()).subscribeOnIO()
                .observeOnMain()
                .subscribe(observer)
    }

    fun loadSignInfo(owner: LifecycleOwner, callback: (SignBean) -> Unit) {
        val observer = SignCallbackObserver(callback)
        observer.attachLifecycle(owner)
        apiService().signIn().map(ApiResultDataMapper<SignBean>()).subscribeOnIO()
                .observeOnMain()
                .subscribe(observer)
    }

}
