/*
 * Immutable label with an id and an image, whose name and language may be null.
 */
package com.velmenia.live.data.been

data class LiveLabel(
    val id: Int,
    val labelImage: String,
    val labelName: String?,
    val language: String?,
)
