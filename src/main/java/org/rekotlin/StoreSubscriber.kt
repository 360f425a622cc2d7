/*
 * Receives each new state value that is pushed to a subscriber.
 */
package org.rekotlin

interface StoreSubscriber<StoreSubscriberStateType> {
    fun newState(state: StoreSubscriberStateType)
}
