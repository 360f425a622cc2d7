package app.live

/**
 * Live room callbacks; all return Unit, so implementers report nothing back.
 */
interface LiveEventListener : LiveActionMarker {

    fun onMessageReceived(type: String, message: String): Unit

    fun onIndexChanged(index: Int): Unit

    fun onItemUpdated(uid: Int, gift: String, count: Int): Unit

    fun onStateUpdated(type: Int, micForbidden: Boolean, listener: String, count: Int, hat: String): Unit

    fun onRangeChanged(positionStart: Int, itemCount: Int): Unit

    fun onStatusChanged(status: Int): Unit
}
