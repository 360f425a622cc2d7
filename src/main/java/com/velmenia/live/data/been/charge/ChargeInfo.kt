/*
 * Immutable record of one reward: name, image, type, equipment id and duration.
 */
package com.velmenia.live.data.been.charge

data class ChargeInfo(
    val type: Int,
    val equipmentId: Int,
    val rewardName: String,
    val rewardImage: String,
    val duration: Int
)
