/*
 * Exposes the PK loading status stored under key in HomeStore as LiveData. It subscribes to the
 * store only while it has active observers, and it posts a status only when it differs from the
 * current value.
 */
package com.velmenia.live.business.home.pk

import androidx.lifecycle.LiveData
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.core.redux.LoadStatus
import org.rekotlin.StoreSubscriber

class LoadingLiveData(private val key: String) : LiveData<LoadStatus>(),
        StoreSubscriber<LoadStatus?> {

    override fun onInactive() {
        HomeStore.unsubscribe(this)
    }

    override fun onActive() {
        HomeStore.subscribe(this) {
            it.select {
                it.pkState.loading[key]
            }
        }
    }

    override fun newState(state: LoadStatus?) {
        if (value != state)
            postValue(state)
    }

}
