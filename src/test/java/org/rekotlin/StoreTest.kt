/*
 * These tests check the rekotlin Store. A dispatched action runs through middleware in list order,
 * then the reducer, then subscribers. Each subscriber gets the state through its own select or
 * only transform.
 */
package org.rekotlin

import org.junit.Assert.assertEquals
import org.junit.Test

class StoreTest {
    private data class ListState(val list: List<String> = emptyList(), val page: Int = 0) : StateType
    private data class Loaded(val items: List<String>) : Action
    private object Blocked : Action

    /**
     * A null state starts from the default; Loaded appends items and advances the page, and any
     * other action returns the state unchanged.
     */
    private fun reducer(action: Action, state: ListState?): ListState {
        val s = state ?: ListState()
        return if (action is Loaded) s.copy(list = s.list + action.items, page = s.page + 1) else s
    }

    private class Recorder<T> : StoreSubscriber<T> {
        val states = mutableListOf<T>()
        override fun newState(state: T) { states.add(state) }
    }

    @Test
    fun actionPassesMiddlewareInOrderThenReducerThenSelectedSubscriber() {
        val seen = mutableListOf<String>()
        val first: Middleware<ListState> = { _, _ -> { next -> { seen.add("first"); next(it) } } }
        // getState runs before the reducer, so it reads page 0.
        val second: Middleware<ListState> = { _, getState -> { next -> { seen.add("second page=${getState()?.page}"); next(it) } } }
        val store = Store(::reducer, ListState(), listOf(first, second))
        val subscriber = Recorder<List<String>>()
        store.subscribe(subscriber) { it.select { state -> state.list } }

        store.dispatch(Loaded(listOf("12", "34")))

        assertEquals(listOf("first", "second page=0"), seen)
        // The first entry is the state delivered when subscribing.
        assertEquals(listOf(emptyList(), listOf("12", "34")), subscriber.states)
        assertEquals(1, store.state.page)
    }

    @Test
    fun interceptingMiddlewareStopsActionAndOnlySkipsUnchangedStates() {
        val intercept: Middleware<ListState> = { _, _ -> { next -> { if (it !is Blocked) next(it) } } }
        val store = Store(::reducer, ListState(), listOf(intercept))
        val subscriber = Recorder<ListState>()
        // The subscriber gets the initial state, and after that only states whose page changed.
        store.subscribe(subscriber) { it.only { old, new -> old.page != new.page } }

        store.dispatch(Blocked)
        store.dispatch(object : Action {})
        store.dispatch(Loaded(listOf("1")))
        store.unsubscribe(subscriber)
        store.dispatch(Loaded(listOf("2")))

        // The anonymous action kept the page, so it was skipped, and nothing arrives after
        // unsubscribe.
        assertEquals(listOf(ListState(), ListState(listOf("1"), 1)), subscriber.states)
        assertEquals(listOf("1", "2"), store.state.list)
    }
}
