/*
 * Treats Int and Long bit patterns as unsigned values.
 */
package app.live

/**
 * Flipping the sign bit maps unsigned order onto signed order: 0 becomes MIN_VALUE and -1 becomes
 * MAX_VALUE.
 */
internal fun unsignedIntCompare(v1: Int, v2: Int): Int = (v1 xor Int.MIN_VALUE).compareTo(v2 xor Int.MIN_VALUE)

internal fun unsignedLongToString(v: Long): String = unsignedLongToStringRadix(v, 10)

internal fun unsignedLongToStringRadix(v: Long, radix: Int): String {
    if (v >= 0)
        return v.toString(radix)
    // Divide the halved value so the dividend stays non-negative, then correct quotient and remainder
    val divisor = radix.toLong()
    var quot = (v ushr 1) / divisor shl 1
    var rem = v - quot * divisor
    // The doubled quotient can fall one short, which leaves rem in [divisor, 2·divisor); one more
    // increment corrects it.
    if (rem >= divisor) {
        return (++quot).toString(radix) + (rem - divisor).toString(radix)
    }

    return quot.toString(radix) + rem.toString(radix)
}

internal fun unsignedLongCompare(v1: Long, v2: Long): Int = (v1 xor Long.MIN_VALUE).compareTo(v2 xor Long.MIN_VALUE)
