/*
 * Mutable box record with id, level, end time and open flag, all defaulting to zero.
 */
package com.velmenia.live.data.been

import androidx.annotation.Keep

@Keep
data class AwardBox(
        var boxId: Int = 0,
        var endTime: Long = 0,
        var level: Int = 0,
        var openFlag: Int = 0
)
