/*
 * Callbacks for seat open, mute and lock changes; open and lock also have all-seat variants.
 */
package app.live

interface LiveSeatListener : TypedMarker<DynamicDetailPresenter> {
    fun onSeatOpened(index: Int, isOpened: Boolean)
    fun onAllSeatsOpened(isOpened: Boolean)

    fun onSeatMuted(index: Int, isMuted: Boolean)
    fun onSeatLocked(index: Int, isLocked: Boolean)
    fun onAllSeatsLocked(isLocked: Boolean)
}
