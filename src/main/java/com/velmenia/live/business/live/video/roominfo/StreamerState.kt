/*
 * Declares three plain enum constants for streamer state, with no data attached.
 */
package com.velmenia.live.business.live.video.roominfo

enum class StreamerState {
    LOADING,
    NORMAL,
    LEAVED
}
