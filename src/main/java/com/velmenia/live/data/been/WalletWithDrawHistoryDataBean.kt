package com.velmenia.live.data.been

import java.math.BigDecimal

// One page of gold withdrawal history plus the total withdrawn (charge/goldWithdrawListV2).
data class WalletWithDrawHistoryDataBean(
    val totalMemberWithdraw: BigDecimal? = null,
    val memberWithdrawList: MemberWithdrawList = MemberWithdrawList()
) {
    data class MemberWithdrawList(
        val content: List<WalletWithDrawHistoryBean> = emptyList()
    )
}
