package app.live

/**
 * Suspending receiver of values, either one at a time or all remaining from an iterator or a sequence.
 */
abstract class SequenceProducer<T> {

    abstract suspend fun produce(value: T)

    abstract suspend fun produceAll(iterator: Iterator<T>)

    /**
     * Delegates to the iterator overload, so subclasses implement only that one.
     */
    suspend fun produceAll(sequence: Sequence<T>) = produceAll(sequence.iterator())
}
