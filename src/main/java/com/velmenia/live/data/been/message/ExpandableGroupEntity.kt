/*
 * Holds a group header, an expanded flag that defaults to true, and its SquareImMatchDto children.
 */
package com.velmenia.live.data.been.message

import com.velmenia.live.data.been.square.SquareImMatchDto

data class ExpandableGroupEntity(
        var header: String?,
        var isExpand: Boolean? = true,
        var children: MutableList<SquareImMatchDto>?
)
