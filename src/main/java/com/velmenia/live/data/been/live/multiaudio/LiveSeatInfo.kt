/*
 * Describes one seat's occupant, mic status and index, integer role and mute flags, and a mutable
 * volume.
 */
package com.velmenia.live.data.been.live.multiaudio

data class LiveSeatInfo(
    val nickName: String? = null,
    val memberId: Int? = null,
    val profilePicture: String? = null,
    val micStatus: Int,
    val micIndex: Int,
    val isAdmin: Int = 0,
    val isHost: Int = 0,
    val isMuteByOwner: Int = 0,
    val isMuteBySelf: Int = 0,
    var volume: Int = 0
) {
    /**
     * Only micStatus 1 reads as locked.
     */
    val isLocked get() = this.micStatus == 1
}
