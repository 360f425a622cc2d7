/*
 * Exposes the follow-list load status for one key as LiveData, subscribed to HomeStore only while
 * it has active observers.
 */
package com.velmenia.live.business.home.follow

import androidx.lifecycle.LiveData
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.core.redux.LoadStatus
import org.rekotlin.StoreSubscriber

/**
 * 列表页加载状态 LiveData
 */
internal class LoadingLiveData(private val key: String) : LiveData<LoadStatus>(), StoreSubscriber<LoadStatus?> {

    override fun onInactive() {
        HomeStore.unsubscribe(this)
    }

    override fun onActive() {
        HomeStore.subscribe(this) {
            it.select { state ->
                state.followState.loading[key]
            }
        }
    }

    override fun newState(state: LoadStatus?) {
        // This is an identity check, so a status is posted only when it is a different instance. A
        // null status that follows a non-null one is still posted.
        if (value !== state) {
            postValue(state)
        }
    }
}
