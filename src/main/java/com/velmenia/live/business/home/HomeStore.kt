/*
 * Keeps one ReKotlin store of home screen state, built with the combined home reducer and a chain
 * of middleware. Dispatch, subscribe and unsubscribe do not touch the store directly: each call is
 * wrapped in a small Runnable task and submitted to the shared store executor from Injection. The
 * state getter is the exception and reads the store without going through the executor. Because
 * the public calls return as soon as a task is queued, a caller cannot assume its action has been
 * reduced when the call returns.
 */
package com.velmenia.live.business.home

import app.live.HomeState
import com.velmenia.live.business.home.explore.exploreInterceptMiddleware
import com.velmenia.live.business.home.explore.exploreMiddleware
import com.velmenia.live.business.home.follow.followInterceptMiddleware
import com.velmenia.live.business.home.follow.followMiddleware
import com.velmenia.live.business.home.line.lineInterceptMiddleware
import com.velmenia.live.business.home.line.lineMiddleware
import com.velmenia.live.business.home.party.partyInterceptMiddleware
import com.velmenia.live.business.home.party.partyMiddleware
import com.velmenia.live.business.home.pk.pkInterceptMiddleware
import com.velmenia.live.business.home.pk.pkMiddleware
import com.velmenia.live.business.home.popular.popularInterceptMiddleware
import com.velmenia.live.business.home.popular.popularMiddleware
import com.velmenia.live.core.utils.Injection
import org.rekotlin.Action
import org.rekotlin.Store
import org.rekotlin.StoreSubscriber
import org.rekotlin.Subscription

object HomeStore {
    /**
     * Middleware runs in list order: the pass-through logger first, then each section's intercept
     * middleware just before that section's main middleware.
     */
    private val store = Store(
        reducer = ::homeReducer, state = HomeState(),
        middleware = listOf(
                loggerMiddleware,
                popularInterceptMiddleware,
                popularMiddleware,
                partyInterceptMiddleware,
                partyMiddleware,
                pkInterceptMiddleware,
                pkMiddleware,
                lineInterceptMiddleware,
                lineMiddleware,
                exploreInterceptMiddleware,
                exploreMiddleware,
                followInterceptMiddleware,
                followMiddleware
        )
    )

    /**
     * This read bypasses the executor, so it can return state from before queued dispatch tasks
     * have run.
     */
    val state: HomeState
        get() = store.state

    /**
     * Queues the action and returns at once. The reducer and middleware then run on the executor
     * thread, not the caller's.
     */
    fun dispatch(action: Action) {
        Injection.storeExecutor.submit(DispatchTask(action))
    }

    /**
     * A null selector is passed through as it is, so the subscriber gets whatever the store sends
     * when no selector is given.
     */
    fun <SelectedState, S : StoreSubscriber<SelectedState>> subscribe(subscriber: S, selector: ((Subscription<HomeState>) -> Subscription<SelectedState>)?) {
        Injection.storeExecutor.submit(SubscribeTask(subscriber, selector))
    }

    fun <SelectedState> unsubscribe(subscriber: StoreSubscriber<SelectedState>) {
        Injection.storeExecutor.submit(UnsubscribeTask(subscriber))
    }

    class DispatchTask(val action: Action) : Runnable {
        override fun run() {
            store.dispatch(action)
        }
    }

    class SubscribeTask<SelectedState, S : StoreSubscriber<SelectedState>>(val subscriber: S, val selector: ((Subscription<HomeState>) -> Subscription<SelectedState>)?) : Runnable {
        override fun run() {
            store.subscribe(subscriber, selector)
        }
    }

    class UnsubscribeTask<SelectedState>(val subscriber: StoreSubscriber<SelectedState>) : Runnable {
        override fun run() {
            store.unsubscribe(subscriber)
        }
    }
}
