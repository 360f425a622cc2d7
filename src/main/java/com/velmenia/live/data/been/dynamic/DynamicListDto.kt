/*
 * Carries the same fields as DynamicItem, but memberId is read-only here too; every property has a
 * default, so it builds with no arguments.
 */
package com.velmenia.live.data.been.dynamic

data class DynamicListDto(
    var dynamicContent: String? = null,
    var dynamicHot: Long = 0L,
    var dynamicId: Int = 0,
    var dynamicImgOne: String? = null,
    var region: Int = 0,
    val height: Int = 0,
    val width: Int = 0,
    val memberId: Int = 0
)
