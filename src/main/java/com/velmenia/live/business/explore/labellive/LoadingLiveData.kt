/*
 * Exposes one keyed entry of the label-live load statuses in ExploreStore as LiveData, subscribed
 * only while observed.
 */
package com.velmenia.live.business.explore.labellive

import androidx.lifecycle.LiveData
import com.velmenia.live.business.explore.ExploreStore
import com.velmenia.live.core.redux.LoadStatus
import org.rekotlin.StoreSubscriber

class LoadingLiveData(private val key: String) : LiveData<LoadStatus>(), StoreSubscriber<LoadStatus?> {
    override fun onInactive() {
        ExploreStore.unsubscribe(this)
    }

    override fun onActive() {
        ExploreStore.subscribe(this) {
            it.select {
                it.labelLiveState.statuses[key]
            }
        }
    }

    override fun newState(value: LoadStatus?) {
        // Identical statuses are not posted again.
        if (this.value != value) {
            postValue(value)
        }
    }
}
