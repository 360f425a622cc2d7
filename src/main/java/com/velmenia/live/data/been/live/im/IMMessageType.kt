/*
 * Holds a single method string; equality and copying come from the data class.
 */
package com.velmenia.live.data.been.live.im

data class IMMessageType(val method: String)
