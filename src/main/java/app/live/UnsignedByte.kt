package app.live

/**
 * Wraps a byte and treats it as unsigned (0..255).
 */
class UnsignedByte(val value: Byte) : Comparable<UnsignedByte> {
    /**
     * Compares this value with the specified value for order.
     * Returns zero if this value is equal to the specified other value, a negative number if it's less than other,
     * or a positive number if it's greater than other.
     */
    public override operator fun compareTo(other: UnsignedByte): Int = compareValue(other.value)

    /**
     * Compares this object with the specified object for equality.
     */
    public override fun equals(other: Any?): Boolean = equalsValue(value, other)

    /**
     * Returns a hash code value for this object.
     */
    public override fun hashCode(): Int = hashCodeOf(value)

    public fun compareValue(b: Byte): Int = compareUnsigned(value, b)

    public override fun toString(): String = toUnsignedString(value)
    public companion object {
        fun of(byte: Byte):UnsignedByte{return UnsignedByte(byte)}
        @JvmName("equalsValue")
        fun equalsValue(b:Byte,other :Any?): Boolean {
            // Compares raw bytes, which matches unsigned equality because the mapping is
            // one-to-one.
            return (other is UnsignedByte && b == other.value);
        }
        @JvmName("normalize")
        public fun normalize(v: Byte) = v
        internal fun compareUnsigned(b1: Byte, b2: Byte): Int {
            // Masking with 0xff maps -1 to 255, so (byte)-1 sorts above (byte)1.
            return (b1.toInt() and 0xff).compareTo(b2.toInt() and 0xff)
        }
        public fun toUnsignedString(b: Byte): String {
            return (b.toInt() and 0xff).toString()
        }
        @JvmName("hashCodeOf")
        public fun hashCodeOf(v:Byte): Int = v.hashCode()
    }
}
