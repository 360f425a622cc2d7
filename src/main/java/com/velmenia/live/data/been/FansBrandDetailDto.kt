/*
 * Plain mutable data holder for one fan brand's level, intimacy and room figures, today's intimacy
 * values and a list of TaskDto entries.
 */
package com.velmenia.live.data.been

data class FansBrandDetailDto(
    var fbLevel: Int,
    var fbLevelValue: Int,
    var fbName: String,
    var fbStatus: Int,
    var fbUuid: String,
    var fcUuid: String,
    var intimacy: Int,
    var lastLevel: Int,
    var lastLevelValue: Int,
    var roomNo: Int,
    var todayIntimacy: Int,
    var todayMax: Int,
    var tasks: List<TaskDto>
)
