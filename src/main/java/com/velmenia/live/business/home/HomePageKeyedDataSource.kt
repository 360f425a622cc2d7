package com.velmenia.live.business.home

import app.live.HomeState
import app.live.ItemPositionalDataSource
import org.rekotlin.StoreSubscriber

/**
 * 首页内容加载
 *
 */
abstract class HomePageKeyedDataSource: ItemPositionalDataSource() {

    private var ready = false

    /** The state when the source was made; its rows are loaded from this state or a later one. */
    private val created = HomeStore.state

    /**
     * The first notification only marks the source ready, unless the state already changed since
     * the source was made (its rows may predate that change); each later filtered change
     * invalidates it so the list reloads.
     */
    private val subscriber = object : StoreSubscriber<HomeState> {
        override fun newState(state: HomeState) {
            if (ready || isStateChanged(created, state)) {
                invalidate()
            }else {
                ready = true
            }
        }
    }

    init {
        HomeStore.subscribe(subscriber) {
            it.only { oldState, newState -> this.isStateChanged(oldState, newState) }
        }
    }

    /**
     * Unsubscribe first so an invalidated source gets no further state updates.
     */
    override fun invalidate() {
        HomeStore.unsubscribe(subscriber)
        super.invalidate()
    }

    abstract fun isStateChanged(old: HomeState, new: HomeState): Boolean
}
