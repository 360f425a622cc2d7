/*
 * Lazy iterator base: hasNext runs computeNext on demand, which must call setNext or done. next
 * returns the stored value and resets to NotReady, so the following hasNext computes again.
 */
package app.live

abstract class ComputingIterator<T> : Iterator<T> {
    private var state: State = State.NotReady
    private var value: T? = null


    override fun hasNext(): Boolean {
        require(state != State.Failed)
        return when (state) {
            State.Done -> false
            State.Ready -> true
            else -> tryToComputeNext()
        }
    }

    override fun next(): T {
        if (!hasNext()) {
            throw NoSuchElementException()
        } else {
            state = State.NotReady
            @Suppress("UNCHECKED_CAST")
            return value as T
        }
    }

    fun setNext(value: T) {
        this.value = value
        state = State.Ready
    }

    fun tryToComputeNext(): Boolean {
        // Marking Failed first means a computeNext that calls neither setNext nor done, or throws,
        // leaves Failed, and the next hasNext fails its require.
        state = State.Failed
        computeNext()
        return state == State.Ready
    }

    fun done() {
        state = State.Done
    }

    abstract fun computeNext()

    enum class State {
        Ready,
        NotReady,
        Done,
        Failed
    }
}
