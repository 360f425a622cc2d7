/*
 * Fetches one voice room's admin list on an IO thread. On the main thread it merges the list into
 * a single map keyed by room id, so the lists for several rooms build up in one live value.
 */
package app.live

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.live.multiaudio.RoomAdminInfo

class AdminListViewModel : BaseViewModel() {

    val adminsLiveData = LiveDataHolder<Map<Int, List<RoomAdminInfo>>>()

    fun loadAdmins(roomId: Int) {
        apiService().getVoiceRoomAdminList(roomId)
            .map(ApiResultDataMapper<List<RoomAdminInfo>>())
            .subscribeOnIO().observeOnMain().subscribe(object : SimpleSubscriber<List<RoomAdminInfo>>() {
                override fun onNext(t: List<RoomAdminInfo>) {
                    // A value that is still null starts from an empty map. plus returns a new map,
                    // so a later load for the same roomId replaces that room's earlier list.
                    val map = adminsLiveData.value ?: emptyMap()
                    adminsLiveData.value = map.plus(roomId to t)
                }
            })
    }
}
