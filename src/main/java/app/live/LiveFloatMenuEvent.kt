/*
 * Wraps a single string key in a data class with an empty companion object.
 */
package app.live

data class LiveFloatMenuEvent(val key: String) {

    companion object


}
