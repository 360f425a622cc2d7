/*
 * Holds one immutable Int value, set at construction.
 */
package app.live

class IndexHolder(val value: Int)
