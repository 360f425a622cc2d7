/*
 * Exposes the ExploreStore load status for one key as LiveData. It subscribes to the store only
 * while it has active observers, reading exploreCountryState.loading[key].
 */
package com.velmenia.live.business.explore.country

import androidx.lifecycle.LiveData
import com.velmenia.live.business.explore.ExploreStore
import com.velmenia.live.core.redux.LoadStatus
import org.rekotlin.StoreSubscriber

class LoadingLiveData(private val key: String): LiveData<LoadStatus?>(), StoreSubscriber<LoadStatus?> {

    override fun onActive() {
        ExploreStore.subscribe(this) {
            it.select<LoadStatus?> {
                it.exploreCountryState.loading[key]
            }
        }
    }

    override fun onInactive() {
        ExploreStore.unsubscribe(this)
    }

    override fun newState(state: LoadStatus?) {
        // A repeated status is not posted again. A key with no entry reads as null.
        if (value != state) {
            postValue(state)
        }
    }
}
