/*
 * Generic wrapper that carries one message payload of any type in data.
 */
package com.velmenia.live.data.been.live.im

data class IMMessageInfo<T>(val data: T)
