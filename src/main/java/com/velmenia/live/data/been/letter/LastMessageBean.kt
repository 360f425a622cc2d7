/*
 * Summarises the latest message by read state, title, content and send time.
 */
package com.velmenia.live.data.been.letter

data class LastMessageBean(
        var isRead: Int = 0,
        var msgContent: String? = null,
        var msgTitle: String? = null,
        var releaseTime: Long = 0 //最后一条 消息的发送毫秒时间
)
