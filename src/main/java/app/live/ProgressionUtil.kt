/*
 * Finds the last value a stepped progression reaches within its bound, using floor modulo so
 * negative values work.
 */
package app.live

internal fun floorMod(x: Int, y: Int): Int {
    val r = x % y
    return if (r < 0) r + y else r
}

/**
 * Example: start 1, end 10, step 4 gives diff (2 - 1) mod 4 = 1, so the last value is 9.
 */
internal fun progressionLast(start: Int, end: Int, step: Int): Int {
    return when {
        step > 0 -> when {
            start >= end -> end
            else -> end - progressionDiff(end, start, step)
        }
        step < 0 -> when {
            start <= end -> end
            else -> end + progressionDiff(start, end, -step)
        }
        else -> throw IllegalArgumentException("Step is zero.")
    }
}

internal fun progressionDiff(a: Int, b: Int, c: Int): Int {
    return floorMod(floorMod(a, c) - floorMod(b, c), c)
}
