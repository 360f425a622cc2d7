/*
 * Defines a store contract: it exposes current state, registers subscribers directly or through a
 * transform of their subscription, and accepts plain actions or creators that compute one.
 */
package org.rekotlin

interface StoreType<State : StateType> : DispatchingStoreType {

    val state: State

    fun <S : StoreSubscriber<State>> subscribe(subscriber: S)
    /**
     * The transform maps the store's subscription to one of the selected type the subscriber
     * expects, and may be null.
     */
    fun <SelectedState, S : StoreSubscriber<SelectedState>> subscribe(subscriber: S, transform: ((Subscription<State>) -> Subscription<SelectedState>)?)
    fun <SelectedState> unsubscribe(subscriber: StoreSubscriber<SelectedState>)
    fun dispatch(actionCreator: (State, StoreType<State>) -> Action)
    /**
     * An async creator gets a function through which it can later pass an action creator back.
     */
    fun dispatch(asyncActionCreator: (State, StoreType<State>, ((State, StoreType<State>) -> Action) -> Unit) -> Unit)
    fun dispatch(asyncActionCreator: (State, StoreType<State>, ((State, StoreType<State>) -> Action) -> Unit) -> Unit, callback: ((State) -> Unit)?)
    var dispatchFunction : (Action) -> Unit
}
