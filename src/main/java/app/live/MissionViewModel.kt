/*
 * Loads the host's daily missions, sends broadcast missions and fetches gift receive records,
 * handling results on the main thread. loadMissions publishes the bean and caches each mission's
 * leftBroadcastCount in missionCountMap by missionIdentify. sendBroadcastMission checks that cache
 * before sending. After a success it lowers the cached count and copies it back into the published
 * bean. Limits apply only to missions cached by an earlier loadMissions call.
 */
package app.live

import live.ApiParams

import com.velmenia.live.R
import com.velmenia.live.core.api.ServerException
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.task.DayMissionBean
import com.velmenia.live.data.been.task.GiftReceiveBean
import java.util.LinkedHashMap
import androidx.lifecycle.LifecycleOwner

/**
 *  @ClassName :  MissionViewModel
 *  @Description :  主播端每日任务
 */
class MissionViewModel : BaseViewModel() {

    val missionLiveData = LiveDataHolder<DayMissionBean>()

    /**
     * Each load overwrites entries but never removes them, so a mission dropped from a later list
     * keeps its old count.
     */
    val missionCountMap: MutableMap<String, Int> = LinkedHashMap<String, Int>()

    fun loadMissions() {
        ApiManager.getInstance().apiService.getHostDayMission()
                .map(ApiResultDataMapper())
                .subscribeOnIO().observeOnMain()
                .subscribe(object : SimpleSubscriber<DayMissionBean>() {

                    override fun onNext(t: DayMissionBean) {
                        missionLiveData.value = t
                        // A null or empty mission list leaves the counts from the previous load in
                        // place.
                        if(!t.missionList.isNullOrEmpty()){
                            putMissionCounts(t.missionList)
                        }
                    }

                })
    }

    //更新缓存任务数量
    private fun putMissionCounts(missions : List<DayMissionBean.MissionListBean>?){
        missions?.forEach {
            missionCountMap[it.missionIdentify] = it.leftBroadcastCount
        }
    }

    //设置剩余任务数量
    private fun applyLeftCount(missionIdentify : String) {
        val dayMissions = missionLiveData.value
        dayMissions?.let {
            it.missionList?.forEach { mission->
                if(mission.missionIdentify == missionIdentify){
                    if(missionCountMap.containsKey(missionIdentify)){
                        missionCountMap[missionIdentify]?.let { leftCount->
                            mission.leftBroadcastCount = leftCount
                        }
                    }
                }
            }
        }
        // Reassigns the same object so the in-place change to leftBroadcastCount is published
        // again.
        missionLiveData.value = missionLiveData.value
    }

    fun sendBroadcastMission(roomId: String, missionIdentify: String) {

        // 主播受到提醒任务达到上限
        if(missionCountMap.containsKey(missionIdentify)){
            val leftBroadcastCount = missionCountMap[missionIdentify]
            // Only a cached count of exactly 0 blocks the request. A mission missing from the map
            // is sent with no limit check.
            if(leftBroadcastCount == 0){
                logDebug(getResString(R.string.live_broadcaster_task_send_run_out))
                return
            }
        }

        ApiManager.getInstance().apiService.sendHostMission(ApiParams.getInstance().requestMission(roomId, missionIdentify))
                .compose(ApiResultTransformer())
                .subscribeOnIO().observeOnMain()
                .subscribe(object : SimpleSubscriber<ApiResult<*>>() {

                    override fun onNext(t: ApiResult<*>) {
                        // With errcode 0, a cached count of 3 becomes 2, and applyLeftCount writes
                        // 2 into the matching mission of the published bean. Any other errcode
                        // leaves both unchanged.
                        if(t.errcode == 0){
                            if(missionCountMap.containsKey(missionIdentify)){
                                missionCountMap[missionIdentify] = missionCountMap[missionIdentify]?.minus(1) as Int
                                applyLeftCount(missionIdentify)
                            }
                        }
                        AppLogger.log("主播点击发广播接口提交上报")
                    }

                    // Only a ServerException is logged; other errors end silently.
                    override fun onError(e: Throwable) {
                        if (e is ServerException) {
                            logDebug(e.msg)
                            AppLogger.log("主播点击发广播接口提交上报结果:${e.msg}")
                        }
                    }


                })
    }

    /**
     * The subscription is tied to owner through attachLifecycle. Errors never reach callback, so
     * callback runs only with a successful list.
     */
    fun loadGiftReceiveRecords(missionRecordId: Int, owner: LifecycleOwner, callback: (List<GiftReceiveBean>) -> Unit) {
        ApiManager.getInstance().apiService.receiveMissionGift(missionRecordId)
                .map(ApiResultDataMapper())
                .subscribeOnIO().observeOnMain()
                .subscribe(object : SimpleSubscriber<List<GiftReceiveBean>>() {
                    override fun onNext(value: List<GiftReceiveBean>) {
                        callback(value)
                    }

                    override fun onError(e: Throwable) {
                        // errors are ignored here
                    }
                }.attachLifecycle(owner))
    }

}
