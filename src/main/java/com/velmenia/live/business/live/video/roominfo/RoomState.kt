/*
 * Declares four plain enum constants for room state, with no behavior attached.
 */
package com.velmenia.live.business.live.video.roominfo

enum class RoomState {
    NORMAL,
    LIVE_END,
    ENTER_DENIED,
    ERROR
}
