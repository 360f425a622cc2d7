/*
 * Data class holding an integer id and name, with value-based equality.
 */
package com.velmenia.live.data.been.live.pk

data class LivePKInviteInfo(
        val id: Int,
        val name: String
)
