/*
 * Holds one gold withdrawal in full: its ids, amounts, audit and appeal state, the contact and
 * bank text, and the time of each step. Most fields have only getters. status, auditStatus,
 * appealId and memberConfirmTransferTime also have setters, so holders can change them on this
 * object in place.
 */
package com.velmenia.live.data.been;

import java.math.BigDecimal;

// One gold withdrawal with its progress times and appeal state (charge/memberWithdrawDetail).
public class WithDrawDetailBean {

    /**
     * The id is text here, unlike the numeric id of a WalletWithDrawHistoryBean row.
     */
    public String id;
    public String orderNo;
    public long createTime;
    public BigDecimal withdrawGold;
    public BigDecimal withdrawUsd;
    public int status;
    /**
     * auditStatus is an int here, while the history row carries it as a String.
     */
    public int auditStatus;
    public int appealId;
    public int appealStatus;
    public String areaCode;
    public String phone;
    public String bankInfo;
    /**
     * The four step times are primitive longs, so they start at 0 until a value is set.
     */
    public long operatorAuditTime;
    public long agentAuditTime;
    public long agentTransferAccountsTime;
    public long memberConfirmTransferTime;

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public BigDecimal getWithdrawGold() {
        return withdrawGold;
    }

    public BigDecimal getWithdrawUsd() {
        return withdrawUsd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public int getAppealId() {
        return appealId;
    }

    public void setAppealId(int appealId) {
        this.appealId = appealId;
    }

    public int getAppealStatus() {
        return appealStatus;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getBankInfo() {
        return bankInfo;
    }

    public long getOperatorAuditTime() {
        return operatorAuditTime;
    }

    public long getAgentAuditTime() {
        return agentAuditTime;
    }

    public long getAgentTransferAccountsTime() {
        return agentTransferAccountsTime;
    }

    public long getMemberConfirmTransferTime() {
        return memberConfirmTransferTime;
    }

    public void setMemberConfirmTransferTime(long memberConfirmTransferTime) {
        this.memberConfirmTransferTime = memberConfirmTransferTime;
    }
}
