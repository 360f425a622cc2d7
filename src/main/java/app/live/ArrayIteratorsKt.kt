package app.live

/**
 * Returns an iterator over the elements of the given array. Each overload returns a primitive
 * iterator such as ByteIterator, whose nextByte() reads elements without boxing.
 */
public fun iterator(array: ByteArray): kotlin.collections.ByteIterator = array.iterator()

/**
 * Returns an iterator over the elements of the given array.
 */
public fun iterator(array: CharArray): CharIterator = CharArrayIterator(array)

/**
 * Returns an iterator over the elements of the given array.
 */
public fun iterator(array: ShortArray): ShortIterator = ShortArrayIterator(array)

/**
 * Returns an iterator over the elements of the given array.
 */
public fun iterator(array: IntArray): IntIterator = IntArrayIterator(array)

/**
 * Returns an iterator over the elements of the given array.
 */
public fun iterator(array: LongArray): LongIterator = LongArrayIterator(array)

/**
 * Returns an iterator over the elements of the given array.
 */
public fun iterator(array: FloatArray): FloatIterator = FloatArrayIterator(array)

/**
 * Returns an iterator over the elements of the given array.
 */
public fun iterator(array: DoubleArray): DoubleIterator = DoubleArrayIterator(array)

/**
 * Returns an iterator over the elements of the given array.
 */
public fun iterator(array: BooleanArray): BooleanIterator = array.iterator()
