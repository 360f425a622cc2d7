/*
 * Holds one withdrawal row as parsed from the server. It has the row id, the audit status as text,
 * the gold withdrawn, its USD value as BigDecimal, and the creation time. Each value is read
 * through a plain getter.
 */
package com.velmenia.live.data.been;

import java.math.BigDecimal;

/** One withdrawal in the member's withdrawal history. */
public class WalletWithDrawHistoryBean {
    public long id;
    public String auditStatus;
    public BigDecimal withdrawGold;
    public BigDecimal withdrawUsd;
    public long createTime;

    public long getId() {
        return id;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public BigDecimal getWithdrawGold() {
        return withdrawGold;
    }

    public BigDecimal getWithdrawUsd() {
        return withdrawUsd;
    }

    public long getCreateTime() {
        return createTime;
    }
}
