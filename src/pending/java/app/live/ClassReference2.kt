/*
 * Wraps a Java class. Equality and hash follow javaObjectType, and toString notes that reflection
 * is unavailable.
 */
package app.live

class ClassReference2(override val jClass: Class<*>) : DataSource2<Any>, JavaClassContainer {
    override fun equals(other: Any?) =
        other is ClassReference2 && javaObjectType == other.javaObjectType

    override fun hashCode() =
        javaObjectType.hashCode()

    override fun toString() = jClass.toString() + " (Kotlin reflection is not available)"
}
