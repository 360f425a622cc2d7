/*
 * Mirrors one load status from the home store's party state into LiveData. It subscribes to the
 * store only while the LiveData has active observers and forwards each change.
 */
package com.velmenia.live.business.home.party

import androidx.lifecycle.LiveData
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.core.redux.LoadStatus
import org.rekotlin.StoreSubscriber

class LoadingLiveData(private val key: String) : LiveData<LoadStatus>(), StoreSubscriber<LoadStatus?> {
    override fun onInactive() {
        HomeStore.unsubscribe(this)
    }

    override fun onActive() {
        // Follows only the load status stored under this key
        HomeStore.subscribe(this) { it.select { it.partyState.statuses[key] } }
    }

    override fun newState(status: LoadStatus?) {
        // postValue lets the store call in from any thread, and a status equal to the current
        // value is dropped.
        if (value != status) {
            postValue(status)
        }
    }
}
