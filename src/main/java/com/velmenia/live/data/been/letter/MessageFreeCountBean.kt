/*
 * Holds free-message quota data: remaining and total free counts, a price, a validity time in
 * milliseconds and free-chat flags.
 */
package com.velmenia.live.data.been.letter

data class MessageFreeCountBean(
        var leftCount: Int = 0,
        var price: Int = 0,
        var today: Int = 0,
        var totalFreeCount: Int = 0,
        var validTimeMillis: Long = 0,
        var freeChatNumber: Int = 0,//免费聊天次数的freechatNumber
        var freeChatFlag: Int = 0//是否是免费聊天时间
)
