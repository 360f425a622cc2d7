/*
 * Pairs a list of AwardBox entries with one HostTaskExpDto, both required and non-null.
 */
package com.velmenia.live.data.been

data class RespTaskInfo(
        val boxList: List<AwardBox>,
        val taskInfo: HostTaskExpDto
)
