/*
 * Posted by handleLocalPlayType for a link-mic play entry, carrying the room number.
 */
package com.velmenia.live.data.been.live.play

data class Live2LinkMicClickEvent(val roomNo: Int)
