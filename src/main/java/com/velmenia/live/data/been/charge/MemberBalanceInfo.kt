/*
 * Holds two BigDecimal balances, both nullable and null when not supplied.
 */
package com.velmenia.live.data.been.charge

import java.math.BigDecimal

data class MemberBalanceInfo(
        val diamondNum: BigDecimal? = null,
        val goldBeanNum: BigDecimal? = null
)
