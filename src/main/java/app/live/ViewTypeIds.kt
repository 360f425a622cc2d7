/*
 * Hands out consecutive ids from HomeCache.nextId in declaration order on first access. For
 * example, nextId 5 gives 5, 6, 7, 8 and leaves nextId at 9.
 */
package app.live

object ViewTypeIds {
    val TYPE_FIRST : Int = HomeCache.nextId.also {
        HomeCache.nextId = it + 1
    }

    val TYPE_SECOND: Int = HomeCache.nextId.also {
        HomeCache.nextId = it + 1
    }

    val TYPE_THIRD: Int = HomeCache.nextId.also {
        HomeCache.nextId = it + 1
    }

    val TYPE_FOURTH: Int = HomeCache.nextId.also {
        HomeCache.nextId = it + 1
    }
}
