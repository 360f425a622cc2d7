package app.live

/**
 * Layout of a room's public chat area: whether it is shown, and how much room it leaves at its
 * end edge (px).
 */
data class ChatLayoutState(val enabled: Boolean, val marginEnd: Int)
