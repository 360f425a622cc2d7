/*
 * Fetches the watch open config on an IO thread. On the main thread it publishes the result to
 * watchConfigLiveData and passes the same object to WatchTaskManager.
 */
package app.live

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.task.WatchOpenConfigBean

class WatchConfigViewModel : BaseViewModel() {

    val watchConfigLiveData = LiveDataHolder<WatchOpenConfigBean>()

    fun loadWatchConfig() {
        apiService().getWatchOpenConfig()
            .map(ApiResultDataMapper<WatchOpenConfigBean>())
            .subscribeOnIO().observeOnMain().subscribe(object : SimpleSubscriber<WatchOpenConfigBean>() {
                override fun onNext(t: WatchOpenConfigBean) {
                    // Both receivers are updated together, and only when a result arrives.
                    watchConfigLiveData.value = t
                    WatchTaskManager.setWatchConfig(t)
                }
            })
    }
}
