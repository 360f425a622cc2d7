package com.velmenia.live.data.been

// Whether the user has a phone number bound, 0 = none (member/checkBindPhoneNumber).
data class WalletIsPhoneBind(
    val isExist: Int = 0
)
