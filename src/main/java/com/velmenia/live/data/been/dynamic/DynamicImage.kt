/*
 * Holds one image URL with its width and height; no field has a default.
 */
package com.velmenia.live.data.been.dynamic

data class DynamicImage(
    val height: Int,
    val imgUrl: String,
    val width: Int
)
