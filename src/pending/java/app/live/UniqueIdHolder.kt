package app.live

/**
 * The value is read once, on first use of the object, and the cache then holds the next number.
 */
object UniqueIdHolder {
    fun getUniqueId(): Int = uniqueId
    private var uniqueId = 0

    init {
        uniqueId = HomeCache.nextId
        val i = uniqueId
        HomeCache.nextId = i+1
    }
}
