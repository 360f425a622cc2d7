package app.live

/**
 * Holds 32 bits in an Int; data -1 prints as 4294967295.
 */
public inline class UnsignedInt(val data: Int) : Comparable<UnsignedInt> {
    public companion object

    public override operator fun compareTo(other: UnsignedInt): Int = Integer.compareUnsigned(this.data, other.data)

    // Prints the 32 bits as an unsigned value.
    public override fun toString(): String = (data.toLong() and 0xFFFFFFFFL).toString()
}
