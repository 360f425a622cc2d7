/*
 * Inline wrapper that treats a Short's 16 bits as an unsigned value from 0 to 65535 for comparison
 * and printing.
 */
package app.live

public inline class UnsignedShort @PublishedApi internal constructor(@PublishedApi internal val value: Short) : Comparable<UnsignedShort> {

    /** Compares the two values as unsigned numbers. */
    public override fun compareTo(other: UnsignedShort): Int =
        (value.toInt() and 0xFFFF).compareTo(other.value.toInt() and 0xFFFF)

    /**
     * Masking with 0xFFFF maps Short -1 to 65535 and leaves non-negative values unchanged.
     */
    public override fun toString(): String = (value.toInt() and 0xFFFF).toString()

    companion object
}
