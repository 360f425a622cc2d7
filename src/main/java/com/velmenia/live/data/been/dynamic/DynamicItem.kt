/*
 * Mutable entry holding dynamicContent, one image URL, dynamicHot, ids and region; only height and
 * width are read-only, and every field has a default.
 */
package com.velmenia.live.data.been.dynamic

data class DynamicItem(
    var dynamicContent: String? = null,
    var dynamicHot: Long = 0,
    var dynamicId: Int = 0,
    var dynamicImgOne: String? = null,
    var memberId: Int = 0,
    var region: Int = 0,
    val height: Int = 0,
    val width: Int = 0
)
