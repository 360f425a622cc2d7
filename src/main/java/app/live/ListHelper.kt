package app.live

object ListHelper {
    /** A snapshot copy, safe to iterate while the source changes. */
    @JvmStatic
    fun <T> copy(list: Collection<T>): List<T> = ArrayList(list)

    /** Index of the first element equal to element, or -1. */
    @JvmStatic
    fun <T> indexOf(list: List<T>, element: T): Int = list.indexOf(element)

    /** The first element, or null when empty. */
    @JvmStatic
    fun <T> elementOrNull(collection: Collection<T>): T? = collection.firstOrNull()
}
