package com.velmenia.live.data.been

/**
 * 排名
 * */
data class FansTopsDto(
    //  自己的排名
    var selfTopDto: FansTopDto? = null,
    var tops: List<FansTopDto>? = null

)
