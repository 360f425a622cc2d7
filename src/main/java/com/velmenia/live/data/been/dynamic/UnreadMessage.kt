package com.velmenia.live.data.been.dynamic

// The unread post-message count (dynamicApi/getUnreadDynamicMessageCount); nothing reads it yet.
class UnreadMessage
