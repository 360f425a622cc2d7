/*
 * Immutable-style helpers for List and Map. Each one returns a new copy with the change applied,
 * or the receiver itself when the given element, list or key is null. Callers can therefore build
 * new state without mutating the original.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus

fun <T> List<T>.safeSubList(fromIndex: Int, toIndex: Int): List<T> {
    // Returns an empty list when fromIndex exceeds toIndex instead of letting subList throw;
    // out-of-range indices still reach subList.
    return if (fromIndex > toIndex) {
        emptyList()
    } else {
        subList(fromIndex, toIndex)
    }
}

/**
 * Removes only the first equal occurrence, so [a, b, a] withoutElement a gives [b, a].
 */
infix fun <T> List<T>.withoutElement(element: T?): List<T> {
    return if (element == null) {
        this
    } else {
        toMutableList().apply { remove(element) }
    }
}

fun <T> List<T>.replaceEach(block: (T) -> T): List<T> {
    val list = toMutableList()
    forEachIndexed { index, t ->
        list[index] = block(t)
    }
    return list
}

/**
 * Elements for which block returns null keep their old value.
 */
fun <T> List<T>.replaceNonNull(block: (T) -> T?): List<T> {
    val list = toMutableList()
    forEachIndexed { index, element ->
        block(element)?.let {
            list[index] = it
        }
    }
    return list
}

/**
 * Pairs are added in order, so a later pair with a repeated key wins over an earlier one and over
 * the existing entry.
 */
fun <T, K> Map<T, K>.putAllPairs(list: List<Pair<T, K>>?): Map<T, K> {
    return if (list == null) {
        this
    } else {
        toMutableMap().apply {
            putAll(list)
        }
    }
}

infix fun <T> List<T>.plusElement(element: T?): List<T> {
    return if (element == null) {
        this
    } else {
        toMutableList().apply {
            add(element)
        }
    }
}

fun <T> List<T>.plusElementAt(index: Int, element: T?): List<T> {
    return if (element == null) {
        this
    } else {
        toMutableList().apply {
            add(index, element)
        }
    }
}

/**
 * A copy with the element at index; one already in the list moves there, so [a, b].insertElementAt(0, b) gives [b, a].
 */
fun <T> List<T>.insertElementAt(index: Int, element: T?): List<T> {
    return if (element == null) this else filter { it != element }.plusElementAt(index, element)
}

/**
 * A copy with the element at index replaced, so [a, b, c].replaceAt(0, x) gives [x, b, c].
 */
fun <T> List<T>.replaceAt(index: Int, element: T): List<T> {
    return toMutableList().apply {
        set(index, element)
    }
}

infix fun <T> List<T>.plusAll(list: List<T>?): List<T> {
    return if (list == null) {
        this
    } else {
        toMutableList().apply {
            addAll(list)
        }
    }
}

fun <T> List<T>.removeIfMatches(condition: (T) -> Boolean): List<T> {
    val list = toMutableList()
    val iterator = list.iterator()
    while (iterator.hasNext()) {
        val current = iterator.next()
        if (condition(current)) {
            iterator.remove()
        }
    }

    return list
}

/**
 * Only the first equal occurrence is removed, and index counts positions after that removal: [a,
 * b, c].insertOrMoveAt(2, a) gives [b, c, a].
 */
fun <T> List<T>.insertOrMoveAt(index: Int, element: T?): List<T> {
    return if (element == null) {
        this
    } else {
        val list = toMutableList()
        if (list.contains(element)) {
            list.remove(element)
        }
        list.add(index, element)
        list
    }
}

/**
 * With duplicates only the first copy moves, so [a, b, a].addOrMoveToEnd(a) gives [b, a, a].
 */
fun <T> List<T>.addOrMoveToEnd(element: T?): List<T> {
    return if (element == null) {
        this
    } else {
        val list = toMutableList()
        if (list.contains(element)) {
            list.remove(element)
        }
        list.add(element)
        list
    }
}

fun Map<String, LoadStatus>.putStatus(key: String, loadStatus: LoadStatus): Map<String, LoadStatus> {
    return toMutableMap().apply {
        put(key, loadStatus)
    }
}

fun <T, K> Map<T, K>.putEntry(key: T, value: K): Map<T, K> {
    return toMutableMap().apply {
        put(key, value)
    }
}

/**
 * The copy stays unchanged when the key is absent, its value is null, or replace returns null.
 */
fun <T, K> Map<T, K>.replaceValue(
    key: T?, replace: (K) -> K?
): Map<T, K> {
    return if (key == null) {
        this
    } else {
        toMutableMap().apply {
            this[key]?.let { replace(it) }?.let {
                this[key] = it
            }
        }
    }
}

/**
 * Only existing keys are overwritten during the loop, never added; a null from block keeps the old
 * value.
 */
fun <T, K> Map<T, K>.replaceAllValues(
    block: (K) -> K?
): Map<T, K> {
    return toMutableMap().apply {
        entries.forEach {
            block(it.value)?.let { value ->
                this[it.key] = value
            }
        }
    }
}
