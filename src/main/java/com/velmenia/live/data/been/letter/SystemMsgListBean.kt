/*
 * Holds a list of system message entries beside three integer counters; every property has a
 * default, so an instance can be built with no arguments.
 */
package com.velmenia.live.data.been.letter

data class SystemMsgListBean(
        var number: Int = 0,
        var size: Int = 0,
        var totalElements: Int = 0,
        var content: List<MessageContent>? = null
) {
    /**
     * backgroundUrl is the only read-only field here, while the other entry fields stay mutable.
     */
    data class MessageContent(val backgroundUrl: String? = null,
                              var id: Int = 0,
                              var linkType: Int = 0,
                              var linkUrl: String? = null,
                              var msgContent: String? = null,
                              var msgTitle: String? = null,
                              var msgType: Int = 0,
                              var releaseTime: Long = 0)
}
