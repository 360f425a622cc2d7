/*
 * Takes two consecutive ids from nextItemTypeId when the object first loads; firstId gets the
 * lower one.
 */
package app.live

object SequentialIds {
	val firstId = nextItemTypeId++
	val secondId = nextItemTypeId++
}
