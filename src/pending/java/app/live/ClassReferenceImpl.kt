/*
 * Wraps a Java Class; two instances are equal exactly when their wrapped classes are equal, and
 * their hashes match too.
 */
package app.live

internal class ClassReferenceImpl(override val javaClass: Class<*>, moduleName: String) : JavaClassHolder {
    override fun equals(other: Any?): Boolean = other is ClassReferenceImpl && javaClass == other.javaClass

    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String = javaClass.toString() + " (Kotlin reflection is not available)"
}
