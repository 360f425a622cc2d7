package com.velmenia.live.data.been

// The expiry (epoch ms) a VIP upgrade would give (vipApi/getUpgradeDay).
data class UpgradeDay(
    val expireTime: Long = 0
)
