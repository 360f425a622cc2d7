/*
 * Declares a context of elements indexed by typed keys, with nullable lookup by key, folding over
 * elements and removal by key.
 */
package app.live

interface CoroutineContext2 {
    interface Element : CoroutineContext2 {
        val key: Key<*>

        override operator fun <E : Element> get(key: Key<E>): E?
    }

    operator fun <E : Element> get(key: Key<E>): E?

    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    fun minusKey(key: Key<*>): CoroutineContext2

    interface Key<E : Element>
}
