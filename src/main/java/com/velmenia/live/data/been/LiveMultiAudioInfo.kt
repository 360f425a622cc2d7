/*
 * Bundles one multi-audio room's details with its end info, room state (NORMAL by default), an
 * optional tip and an encrypted payload; only roomInfo is read-only.
 */
package com.velmenia.live.data.been

import com.velmenia.live.business.live.multiaudio.roominfo.RoomState
import com.velmenia.live.data.been.live.multiaudio.EncryptedInfo

data class LiveMultiAudioInfo(
        val roomInfo: LiveMultiAudioRoomInfo? = null,
        var endInfo: LiveEndInfoBean? = null,
        var state: RoomState = RoomState.NORMAL,
        var stateTip: String? = null,
        var carryIM: EncryptedInfo? = null
)
