/*
 * Wraps one integer box id in a data class, which gives value-based equality.
 */
package app.live

data class LiveOpenBoxEvent(val boxId: Int)
