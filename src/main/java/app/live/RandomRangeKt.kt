/*
 * Range checks and bit helpers for random-number generation.
 */
package app.live

public fun checkRangeBounds(from: Int, until: Int): Unit {
    require(until > from) { rangeEmptyErrorMessage(from, until) }
}

public fun rangeEmptyErrorMessage(from: Any, until: Any): String =
        "Random range is empty: [$from, $until)."


/**
 * Moves the top bitCount bits down; for bitCount 0 the mask (-0) shr 31 is 0, so the result is 0.
 */
internal fun Int.takeUpperBits(bitCount: Int): Int =
        (this ushr (32 - bitCount)) and (-bitCount).shr(31)
