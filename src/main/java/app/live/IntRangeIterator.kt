/*
 * Yields start, start + step and so on while staying within end in the step's direction. hasNext
 * is decided up front and is cleared when the last value is handed out.
 */
package app.live

import java.util.NoSuchElementException

class IntRangeIterator(start: Int, end: Int, step: Int) : IntIterator() {
    private val end: Int

    private val step: Int

    private var hasNext: Boolean

    private var next: Int

    init {
        this.step = step
        this.end = end
        // Example: start 5, end 1 and step 1 give an empty range, and next is parked at end so
        // nextInt throws.
        this.hasNext = if (this.step > 0) start <= end else start >= end
        this.next = if (this.hasNext) start else this.end
    }

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        if (value == end) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        } else if (if (step > 0) value.toLong() + step > end else value.toLong() + step < end) {
            // The next step would pass end, so this value is the last one.
            hasNext = false
            next = end
        } else {
            next += step
        }
        return value
    }
}
