package org.meldevan

/**
 * Marker for the state a store holds.
 */
interface StateType
