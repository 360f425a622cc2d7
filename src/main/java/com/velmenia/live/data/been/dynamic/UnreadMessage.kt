package com.velmenia.live.data.been.dynamic

// The unread post-message count (dynamicApi/getUnreadDynamicMessageCount), read by
// DynamicFollowViewModel for the new-message row. The field has the wire name the init-user
// answer uses for the same count.
class UnreadMessage {
    var unReadDynamicMessageCount: Int? = null
}
