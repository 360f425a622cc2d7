/*
 * An immutable event value that carries one boolean flag, with data-class equality and copy.
 */
package app.live

data class EventAddDynamic(val flag: Boolean)
