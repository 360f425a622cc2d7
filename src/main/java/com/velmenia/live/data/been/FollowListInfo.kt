/*
 * Wraps a nullable StreamerInfo content list with number, size and totalElements counts.
 */
package com.velmenia.live.data.been

data class FollowListInfo(
        val content: List<StreamerInfo>?,
        val number: Int,
        val size: Int,
        val totalElements: Int
)
