/*
 * Three lists of play entries; any list may be null.
 */
package com.velmenia.live.data.been.live.play

data class LivePlayInfo(
        val leftMajorActivities: List<PlayInfo>?,
        val rightMajorActivities: List<PlayInfo>?,
        val playCollection: List<PlayInfo>?
)
