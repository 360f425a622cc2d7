package org.rekotlin

/**
 * Marker for everything that can be dispatched to a store.
 */
interface Action
