/*
 * Event naming a target room by number, id and owner id.
 */
package com.velmenia.live.data.been.live.play

data class Live2GoRoomEvent(
        val roomNo: Int,
        val roomId: Int,
        val roomOwnerId: Int
)
