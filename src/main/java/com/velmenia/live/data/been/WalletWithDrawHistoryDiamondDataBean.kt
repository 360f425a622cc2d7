package com.velmenia.live.data.been

// Coin-to-diamond exchange history (charge/coinToDiamondLog); nothing reads it yet.
class WalletWithDrawHistoryDiamondDataBean
