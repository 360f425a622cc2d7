/*
 * Carries three withdrawal amounts as public BigDecimal fields, with no getters or logic.
 */
package com.velmenia.live.data.been;

import java.math.BigDecimal;

// The gold withdrawal thresholds (charge/queryGoldWithdrawRule).
public class WalletGoldRuleBean {

    public BigDecimal minWithdrawBalance;
    public BigDecimal withdrawAmount;
    public BigDecimal minWithdrawGoldAmount;
}
