/*
 * An immutable holder for one string, compared by that string.
 */
package app.live

data class AtEvent(val value: String)
