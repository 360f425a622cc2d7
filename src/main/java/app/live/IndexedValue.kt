package app.live

/**
 * An indexed value holds a value of type [T] with its corresponding index.
 * @property index the index of the value.
 * @property value the value.
 */
public data class IndexedValue<out T>(public val index: Int, public val value: T)
