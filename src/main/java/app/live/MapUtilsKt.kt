/*
 * Copies a map's entries, in iteration order, into a list of key-value pairs. Empty and
 * single-entry maps return an empty or singleton list.
 */
package app.live

fun <K, V> Map<out K, V>.toPairList(): List<Pair<K, V>> {
    val size = this.size
    if (size == 0) {
        return emptyList()
    }

    val iterator = this.entries.iterator()
    if (!iterator.hasNext()) {
        return emptyList()
    }
    val entry = iterator.next()
    if (!iterator.hasNext()) {
        return CollectionUtils2.singletonList(Pair(entry.key, entry.value))
    }

    // Capacity equals the map size, so adding every entry needs no resize.
    val sortList = ArrayList<Pair<K, V>>(size)
    // 先添加第一对
    sortList.add(Pair(entry.key, entry.value))
    // The do-while body runs at least once, which holds because a second entry was just confirmed.
    do {
        val entryNext = iterator.next()
        sortList.add(Pair(entryNext.key, entryNext.value))
    } while (iterator.hasNext())

    return sortList
}
