/*
 * Immutable value pairing a luck level and count with a gift image string.
 */
package com.velmenia.live.data.been

data class LuckBoxRespNewSubDto(
    val luckLevel: Int,
    val num: Int,
    val giftImg: String)
