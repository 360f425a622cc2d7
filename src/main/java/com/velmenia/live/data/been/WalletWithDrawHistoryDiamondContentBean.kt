package com.velmenia.live.data.been

import java.math.BigDecimal

/** One coin-to-diamond exchange: when, its order number, the coins it cost and the diamonds it gave. */
class WalletWithDrawHistoryDiamondContentBean(
    val payTime: Long = 0,
    val orderNo: String? = null,
    val costAmount: BigDecimal? = null,
    val diamondAmount: BigDecimal = BigDecimal.ZERO
)
