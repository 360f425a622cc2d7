/*
 * Keeps a single state that changes only inside reduce. Every dispatch runs through the middleware
 * chain built once at construction, and the end of that chain calls the reducer. Each subscriber
 * gets a chain of Subscription links from its root, and reduce pushes the old and new state into
 * every root. Subscribing delivers the current state at once, with no old state.
 */
package org.rekotlin

/**
 * Holds one state, runs every dispatched action through the middleware chain (in list order) to
 * the reducer, and hands each new state to the subscribers through their subscription chains.
 */
class Store<State : StateType>(
    private val reducer: Reducer<State>,
    state: State,
    middleware: List<Middleware<State>> = emptyList()
) : StoreType<State> {

    /**
     * Pairs a subscriber, matched by identity, with the root of its chain.
     */
    private class Entry<State>(val subscriber: Any, val subscription: Subscription<State>)

    private val subscriptions = mutableListOf<Entry<State>>()
    private var currentState: State = state

    override val state: State
        get() = currentState

    /**
     * The fold starts from reduce and wraps it from the last middleware to the first, so [a, b]
     * becomes a(b(reduce)) and a sees each action first. Each middleware's dispatch re-enters the
     * whole chain, and its getter reads the current state at call time.
     */
    override var dispatchFunction: (Action) -> Unit = middleware.reversed()
        .fold({ action: Action -> reduce(action) }) { next, mw -> mw({ dispatch(it) }, { currentState })(next) }

    private fun reduce(action: Action) {
        val old = currentState
        currentState = reducer(action, old)
        // Iterates over a copy, so a subscriber may subscribe or unsubscribe while being notified.
        // hasOld is true, so only links compare the two states.
        subscriptions.toList().forEach { it.subscription.newValues(old, true, currentState) }
    }

    override fun dispatch(action: Action) {
        dispatchFunction(action)
    }

    override fun <S : StoreSubscriber<State>> subscribe(subscriber: S) {
        subscribe<State, S>(subscriber, null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <SelectedState, S : StoreSubscriber<SelectedState>> subscribe(subscriber: S, transform: ((Subscription<State>) -> Subscription<SelectedState>)?) {
        // A subscriber that is already present is ignored, and it gets no fresh state.
        if (subscriptions.any { it.subscriber === subscriber }) return
        val root = Subscription<State>()
        // Without a transform, the root itself is the last link, and the subscriber receives the
        // whole State.
        val last = transform?.invoke(root) ?: root as Subscription<SelectedState>
        last.observe { _, _, new -> subscriber.newState(new) }
        subscriptions.add(Entry(subscriber, root))
        // Sends the current state with hasOld false, so an only link lets it through and a select
        // link passes null as the old value.
        root.newValues(null, false, currentState)
    }

    override fun <SelectedState> unsubscribe(subscriber: StoreSubscriber<SelectedState>) {
        subscriptions.removeAll { it.subscriber === subscriber }
    }

    override fun dispatch(actionCreator: (State, StoreType<State>) -> Action) {
        // The action is built from the state as it is at dispatch time.
        dispatch(actionCreator(currentState, this))
    }

    override fun dispatch(asyncActionCreator: (State, StoreType<State>, ((State, StoreType<State>) -> Action) -> Unit) -> Unit) {
        dispatch(asyncActionCreator, null)
    }

    override fun dispatch(asyncActionCreator: (State, StoreType<State>, ((State, StoreType<State>) -> Action) -> Unit) -> Unit, callback: ((State) -> Unit)?) {
        // The creator may call back zero or more times. Each call builds its action from the state
        // at that moment, dispatches it, and then hands the resulting state to callback.
        asyncActionCreator(currentState, this) { creator ->
            dispatch(creator(currentState, this))
            callback?.invoke(currentState)
        }
    }
}
