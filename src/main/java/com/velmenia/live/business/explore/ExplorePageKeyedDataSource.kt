package com.velmenia.live.business.explore

import app.live.ItemPositionalDataSource
import app.live.ExploreState
import org.rekotlin.StoreSubscriber

abstract class ExplorePageKeyedDataSource : ItemPositionalDataSource() {

    // The first state arrives on subscribe; only later changes invalidate, and changes made
    // since the source was made (its rows may predate them).
    private var dirty = false

    private val created = ExploreStore.state

    private val stateSubscriber = object : StoreSubscriber<ExploreState> {

        override fun newState(state: ExploreState) {
            if (dirty || isSameState(created, state)) {
                invalidate()
            } else {
                dirty = true
            }
        }
    }

    init {
        ExploreStore.subscribe(stateSubscriber) {
            // A new state is dropped when isSameState reports it equal to the previous one.
            it.only { oldState, newState -> isSameState(oldState, newState) }
        }
    }

    override fun invalidate() {
        // Unsubscribing first stops this spent source from invalidating again; its replacement
        // subscribes in its own init.
        ExploreStore.unsubscribe(stateSubscriber)
        super.invalidate()
    }

    abstract fun isSameState(oldState: ExploreState, newState: ExploreState): Boolean
}
