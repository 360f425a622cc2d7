/*
 * Exposes the HomeStore load status for one key as LiveData and subscribes to the store only while
 * the LiveData has active observers.
 */
package com.velmenia.live.business.home.line

import androidx.lifecycle.LiveData

import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.core.redux.LoadStatus

import org.rekotlin.StoreSubscriber

class LoadingLiveData(private val key: String) : LiveData<LoadStatus>(), StoreSubscriber<LoadStatus?> {

    override fun onInactive() {
        HomeStore.unsubscribe(this)
    }

    override fun onActive() {
        // Only the load status stored under this key is observed
        HomeStore.subscribe(this) {
            it.select { it.lineState.loading[key] }
        }
    }

    override fun newState(state: LoadStatus?) {
        // postValue accepts store updates from any thread, and the equality check drops repeats of
        // the current status.
        if (value != state) {
            postValue(state)
        }
    }
}
