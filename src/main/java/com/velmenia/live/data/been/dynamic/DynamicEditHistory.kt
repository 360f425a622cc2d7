/*
 * Holds images, topic, text and location for a dynamic; only imgs and topicId must be supplied.
 */
package com.velmenia.live.data.been.dynamic

data class DynamicEditHistory(
    val imgs: MutableList<String>,
    val topicId: Int,
    val topicName: String = "",
    val content: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var position: String = ""
)
