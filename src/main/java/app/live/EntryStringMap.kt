/*
 * Abstract generic Map base with a helper taking one map entry.
 */
package app.live

abstract class EntryStringMap<K, V> : Map<K, V> {

    fun entryToString(entry: Map.Entry<K, V>): String {
        throw NullPointerException()
    }

    companion object
}
