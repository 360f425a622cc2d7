/*
 * Lists four instant-message categories: tip, chat, float and action.
 */
package com.velmenia.live.business.live.im

enum class IMMessageType {
    TIP,
    CHAT,
    FLOAT,
    ACTION
}
