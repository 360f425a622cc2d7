/*
 * Pairs daily and weekly add counts with a list of FansTopDto entries.
 */
package com.velmenia.live.data.been

data class FansFlushDto(
        var addDaily: Int,
        var addWeekly: Int,
        var tops: List< FansTopDto>
)
