/*
 * Routes each kotlin.random.Random call to a java.util.Random that subclasses supply, so values
 * come from that Java generator.
 */
package app.live

/**
 * Interfaces with java.util.Random for functionality.
 */
internal abstract class RandomBase : kotlin.random.Random() {

    internal abstract val random: java.util.Random

    override fun nextInt(): Int =
            random.nextInt()

    /**
     * Draws a full 32-bit int and reduces it with takeUpperBits to the requested bitCount.
     */
    override fun nextBits(bitCount: Int): Int =
            random.nextInt().takeUpperBits(bitCount)

    override fun nextFloat(): Float =
            random.nextFloat()

    override fun nextInt(until: Int): Int =
            random.nextInt(until)

    override fun nextLong(): Long =
            random.nextLong()

    override fun nextBoolean(): Boolean =
            random.nextBoolean()

    override fun nextDouble(): Double =
            random.nextDouble()

    /**
     * Fills the given array in place and returns that same array.
     */
    override fun nextBytes(array: ByteArray): ByteArray =
            array.apply { random.nextBytes(array) }
}
