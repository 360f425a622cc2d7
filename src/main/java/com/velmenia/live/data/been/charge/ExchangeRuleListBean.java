/*
 * Describes one exchange rule as a flat record: the amount needed and the amount given, an id and
 * name, a remark, an enable flag, a sort number and two long time stamps.
 */
package com.velmenia.live.data.been.charge;

public class ExchangeRuleListBean {

    /**
     * Every field is a primitive except name and remark, so unset numbers read as 0 rather than
     * null; a rule with needAmount 0 cannot be told apart from one whose needAmount was never set.
     */
    public long createTime;
    public int enable;
    public int exchangeAmount;
    public int id;
    public String name;
    public int needAmount;
    /**
     * remark has no counterpart in ExchangeRule.
     */
    public String remark;
    public int sortNo;
    public long updateTime;

    public long getCreateTime() {
        return createTime;
    }

    public int getEnable() {
        return enable;
    }

    public int getExchangeAmount() {
        return exchangeAmount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNeedAmount() {
        return needAmount;
    }

    public String getRemark() {
        return remark;
    }

    public int getSortNo() {
        return sortNo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setExchangeAmount(int exchangeAmount) {
        this.exchangeAmount = exchangeAmount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedAmount(int needAmount) {
        this.needAmount = needAmount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
