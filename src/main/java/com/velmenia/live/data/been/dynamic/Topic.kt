/*
 * Holds a topic's id and name, which default to 0 and null.
 */
package com.velmenia.live.data.been.dynamic

data class Topic(
    val topicId: Int = 0,
    val topicName: String? = null,
)
