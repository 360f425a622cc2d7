package org.rekotlin

/**
 * Marker for the state a store holds.
 */
interface StateType
