package app.live

/**
Creates a range from this value up to but excluding the specified [to] value.
If the  [to] value is less or equal to this value, then the returned range is empty.
 */
infix fun Int.until(to: Int): IntRange {
    // Without this, to - 1 would wrap to Int.MAX_VALUE: Int.MIN_VALUE until Int.MIN_VALUE would
    // span every Int instead of being empty.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return this .. (to - 1)
}
/**
Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
@return this value if it's in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] if this value is greater than [maximumValue].
 */
fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // Throws even when this value would already fit, so the arguments are always checked.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    // Example: 5.coerceIn(0, 3) returns 3; -2.coerceIn(0, 3) returns 0.
    if (this > maximumValue) return maximumValue
    return this
}
/**
Returns a progression from this value down to the specified [to] value with the step -1.
 */
infix fun Int.downTo(to: Int): IntProgression {
    // 5 downTo 2 yields 5, 4, 3, 2; if to is above this, the progression is empty.
    return IntProgression.fromClosedRange(this, to, -1)
}

fun Int.coerceAtLeast(minimumValue: Int): Int {
    return if (this < minimumValue) minimumValue else this
}
fun Int.coerceAtMost(maximumValue: Int): Int {
    return if (this > maximumValue) maximumValue else this
}
