/*
 * Holds the single explore state store and routes every dispatch, subscribe and unsubscribe
 * through Injection.storeExecutor. These calls therefore return at once, and their effect on the
 * store happens later on that executor. Reading state bypasses the executor and returns the
 * store's current state directly.
 */
package com.velmenia.live.business.explore

import com.velmenia.live.core.utils.Injection
import app.live.ExploreState
import org.rekotlin.Action
import org.rekotlin.Store
import org.rekotlin.StoreSubscriber
import org.rekotlin.Subscription
import com.velmenia.live.business.explore.country.exploreCountryInterceptMiddleware
import com.velmenia.live.business.explore.country.exploreCountryMiddleware
import com.velmenia.live.business.explore.labellive.labelInterceptMiddleware
import com.velmenia.live.business.explore.labellive.labelMiddleware

object ExploreStore {

    /**
     * Starts from a default ExploreState; each action passes through the listed middleware before
     * exploreReducer builds the next state.
     */
    private val store = Store(::exploreReducer, ExploreState(), listOf(
        loggerMiddleware, exploreCountryInterceptMiddleware, exploreCountryMiddleware, labelMiddleware, labelInterceptMiddleware))

    val state: ExploreState
        get() = store.state


    /**
     * Returns before the action is reduced, so state read right after may not reflect it yet.
     */
    fun dispatch(action: Action) {
        Injection.storeExecutor
                .submit {
                    store.dispatch(action)
                }
    }

    /**
     * fz narrows what the subscriber receives and is passed to the store unchanged.
     */
    fun <SelectedState, S : StoreSubscriber<SelectedState>> subscribe(subscriber: S,
                                                                      fz: ((Subscription<ExploreState>) -> Subscription<SelectedState>)?) {

        Injection.storeExecutor
                .submit {
                    store.subscribe(subscriber, fz)
                }
    }

    fun <SelectedState> unsubscribe(subscriber: StoreSubscriber<SelectedState>) {

        Injection.storeExecutor
                .submit {
                    store.unsubscribe(subscriber)
                }
    }

}
