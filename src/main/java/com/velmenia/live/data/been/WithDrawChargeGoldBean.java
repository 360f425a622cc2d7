package com.velmenia.live.data.been;

import java.math.BigDecimal;

// The result of a gold withdrawal request, or the lock/retry state when it fails (charge/goldWithdraw).
public class WithDrawChargeGoldBean {

    public String orderNo;
    public BigDecimal withdrawUsd;
    public long withdrawId;
    public int leftTimes;
    public String lockLeftHour;
    public String lockLeftMinute;

    public String getOrderNo() {
        return orderNo;
    }

    public BigDecimal getWithdrawUsd() {
        return withdrawUsd;
    }

    public long getWithdrawId() {
        return withdrawId;
    }

    public int getLeftTimes() {
        return leftTimes;
    }

    public String getLockLeftHour() {
        return lockLeftHour;
    }

    public String getLockLeftMinute() {
        return lockLeftMinute;
    }
}
