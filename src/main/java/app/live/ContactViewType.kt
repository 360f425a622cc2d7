/*
 * Takes a unique view-type id from HomeCache's shared counter on first access.
 */
package app.live

object ContactViewType {
    var id = 0
        private set

    init {
        id = HomeCache.nextId
        HomeCache.nextId = id + 1
    }
}
