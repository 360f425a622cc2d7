package app.live

/**
 * The value is read once, on first use of the object, and the cache then holds the next number.
 */
object UniqueIdHolder {
    var uniqueId = 0
        private set

    init {
        uniqueId = HomeCache.nextId
        val i = uniqueId
        HomeCache.nextId = i+1
    }
}
