/*
 * An immutable value holding only the room number, with data-class equality.
 */
package app.live

data class LinkMicApplyingBeAcceptedEvent(val roomNo: Int)
