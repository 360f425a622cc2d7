package app.live

/**
 * Initialized once on first access, so every later read returns the same value.
 */
object BlackedListViewType {
    // takes the current id from HomeCache and advances the counter
    val id: Int = HomeCache.nextId++
}
