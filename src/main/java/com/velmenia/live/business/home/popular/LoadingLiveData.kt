/*
 * Mirrors the load status stored under one key of the home store's popular-state loading map as
 * LiveData, subscribing to the store only while observed and posting a value only when it changes.
 */
package com.velmenia.live.business.home.popular

import androidx.lifecycle.LiveData
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.core.redux.LoadStatus
import org.rekotlin.StoreSubscriber

class LoadingLiveData(private val key: String) : LiveData<LoadStatus>(), StoreSubscriber<LoadStatus?> {
    override fun onInactive() {
        HomeStore.unsubscribe(this)
    }

    override fun onActive() {
        HomeStore.subscribe(this) {
            it.select { it.popularState.loading[key] }
        }
    }

    override fun newState(state: LoadStatus?) {
        if (this@LoadingLiveData.value != state) {
            this@LoadingLiveData.postValue(state)
        }
    }
}
