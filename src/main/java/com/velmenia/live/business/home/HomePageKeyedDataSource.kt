package com.velmenia.live.business.home

import app.live.HomeState
import app.live.ItemPositionalDataSource
import org.meldevan.StoreSubscriber

/**
 * 首页内容加载
 *
 */
abstract class HomePageKeyedDataSource: ItemPositionalDataSource() {

    private var ready = false

    /**
     * The first notification only marks the source ready; each later filtered change invalidates
     * it so the list reloads.
     */
    private val subscriber = object : StoreSubscriber<HomeState> {
        override fun newState(state: HomeState) {
            if (ready) {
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
