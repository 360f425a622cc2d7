/*
 * Takes two consecutive ids from HomeCache.nextId once, when the object first initializes.
 */
package app.live

/**
 * 获取唯一ID
 */
object UniqueIdPool {

    val firstId: Int
    val secondId: Int

    init {

        var nextId = HomeCache.nextId

        HomeCache.nextId = nextId + 1
        firstId = nextId


        nextId = HomeCache.nextId
        HomeCache.nextId = nextId + 1

        secondId = nextId
    }

}
