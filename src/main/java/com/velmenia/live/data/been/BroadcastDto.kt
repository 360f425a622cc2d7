/*
 * Wraps a single broadcast type code, which is 0 when not supplied.
 */
package com.velmenia.live.data.been

import androidx.annotation.Keep

@Keep
data class BroadcastDto(
        val broadcastType: Int = 0
)
