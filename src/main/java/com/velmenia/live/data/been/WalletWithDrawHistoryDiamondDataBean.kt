package com.velmenia.live.data.been

// Coin-to-diamond exchange history (charge/coinToDiamondLog), one page of rows.
class WalletWithDrawHistoryDiamondDataBean(val content: List<WalletWithDrawHistoryDiamondContentBean> = emptyList())
