/*
 * Match group collection with an indexed get that may return null.
 */
package app.live

interface ItemList : Collection<MatchGroup> {
    operator fun get(index: Int): MatchGroup?
}
