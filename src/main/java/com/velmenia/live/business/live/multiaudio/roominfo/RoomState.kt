/*
 * States a multi-audio room can be in: normal, live ended, or entry denied.
 */
package com.velmenia.live.business.live.multiaudio.roominfo

enum class RoomState {
    NORMAL,
    LIVE_END,    // 直播结束
    ENTER_DENIED  // 拒绝进入
}
