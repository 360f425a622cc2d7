/*
 * Image URL with width and height; every field has a default, so the URL may be null and the sizes
 * zero.
 */
package com.velmenia.live.data.been.dynamic

data class DynamicImgItem(
    val imgUrl: String? = null,
    val width: Int = 0,
    val height: Int = 0
)
