/*
 * Declares the single operation of sending an action to be handled.
 */
package org.rekotlin

interface DispatchingStoreType {
    fun dispatch(action: Action)
}
