package com.velmenia.live.data.been.charge;

import java.math.BigDecimal;
import java.math.MathContext;

public class UserChargeData {
    public BigDecimal goldBalance;//账户金币数量
    public BigDecimal balance;
    public BigDecimal goldBalanceUsd;//根据兑换比例换算出的usd余额
    public BigDecimal goldUsdRate;//金币和usd兑换比例，默认250
    public static final int defaultGoldBalance = 250;

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setGoldBalance(BigDecimal goldBalance) {
        this.goldBalance = goldBalance;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public BigDecimal getGoldBalance() {
        return goldBalance;
    }

    /**
     * Computed once as goldBalance / rate and then cached. For example, 1000 gold at rate 250
     * gives 4. Later setGoldBalance calls do not refresh the cached value. A null goldBalance
     * throws NullPointerException, and a zero rate throws ArithmeticException.
     */
    public BigDecimal getGoldBalanceUsd() {
        if (goldBalanceUsd == null) {
            goldBalanceUsd = goldBalance.divide(getGoldUsdRate(), MathContext.DECIMAL64);
        }
        return goldBalanceUsd;
    }

    public void setGoldBalanceUsd(BigDecimal goldBalanceUsd) {
        this.goldBalanceUsd = goldBalanceUsd;
    }

    public BigDecimal getGoldUsdRate() {
        // A missing rate falls back to defaultGoldBalance, which is 250, and that value is stored
        // in goldUsdRate.
        if (goldUsdRate == null) {
            goldUsdRate = new BigDecimal(defaultGoldBalance);
        }
        return goldUsdRate;
    }

    public void setGoldUsdRate(BigDecimal goldUsdRate) {
        this.goldUsdRate = goldUsdRate;
    }
}
