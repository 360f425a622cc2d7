/*
 * Holds a single boolean flag for a delete-dynamic event.
 */
package app.live

data class EventDeleteDynamic(val flag: Boolean)
