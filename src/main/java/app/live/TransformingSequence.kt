/*
 * Lazily maps a sequence: each iterator() wraps a new source iterator, and the transformer runs
 * once for every next() call, with no caching.
 */
package app.live

class TransformingSequence<T, R> constructor(private val sequence: Sequence<T>, private val transformer: Function1<T, R>) : Sequence<R> {
	override fun iterator(): Iterator<R> = object : Iterator<R> {
		val sourceIterator = sequence.iterator()
		// Calling next() on an exhausted source throws whatever the source iterator throws.
		override fun next(): R {
			return transformer(sourceIterator.next())
		}
		override fun hasNext(): Boolean {
			return sourceIterator.hasNext()
		}
	}
}
