/*
 * Immutable PK history entry with all fields non-null, pkResult as an Int and pkTime as a Long.
 */
package com.velmenia.live.data.been.live.pk

data class LivePKHistoryInfo(
    val id: Int,
    val gender: Int,
    val profilePicture: String,
    val income: Int,
    val memberId: Int,
    val memberLevel: Int,
    val nickName: String,
    val pkResult: Int,
    val pkTime: Long
)
