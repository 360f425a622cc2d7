/*
 * Exposes one key's explore loading status from HomeStore as LiveData, subscribed only while it
 * has active observers.
 */
package com.velmenia.live.business.home.explore

import androidx.lifecycle.LiveData
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.core.redux.LoadStatus
import org.rekotlin.StoreSubscriber

class LoadingLiveData(private val key: String): LiveData<LoadStatus>(), StoreSubscriber<LoadStatus?> {
    override fun onInactive() {
        HomeStore.unsubscribe(this)
    }

    override fun onActive() {
        HomeStore.subscribe(this) {
            it.select { state ->
                state.exploreState.loading[key]
            }
        }
    }

    override fun newState(state: LoadStatus?) {
        // Equal statuses are skipped; postValue may be called from any thread.
        if(this.value != state) {
            postValue(state)
        }
    }
}
