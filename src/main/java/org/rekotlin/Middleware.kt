package org.rekotlin

typealias DispatchFunction = (Action) -> Unit

typealias Reducer<State> = (action: Action, state: State?) -> State

/**
 * A middleware gets the store's dispatch and a state getter, then wraps the next dispatch
 * function of the chain.
 */
typealias Middleware<State> = (DispatchFunction, () -> State?) -> (DispatchFunction) -> DispatchFunction
