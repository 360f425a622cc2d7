/*
 * Describes one exchange rule: an id, a name, the amount needed and the amount given, an enable
 * flag, a sort number and creation and update Dates.
 */
package com.velmenia.live.data.been.charge;

import java.util.Date;

public class ExchangeRule {
    /**
     * Times here are Date objects, whereas ExchangeRuleListBean keeps the same times as long
     * numbers.
     */
    public Date createTime;
    /**
     * Fields are boxed Integers and Dates, so any may be null; unboxing a null getter result into
     * an int throws NullPointerException, unlike ExchangeRuleListBean, whose primitive fields
     * default to 0.
     */
    public Integer enable;
    public Integer exchangeAmount;
    public Integer id;
    public String name;
    public Integer needAmount;
    public Integer sortNo;
    public Date updateTime;

    public Date getCreateTime() {
        return createTime;
    }

    public Integer getEnable() {
        return enable;
    }

    public Integer getExchangeAmount() {
        return exchangeAmount;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getNeedAmount() {
        return needAmount;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public void setExchangeAmount(Integer exchangeAmount) {
        this.exchangeAmount = exchangeAmount;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedAmount(Integer needAmount) {
        this.needAmount = needAmount;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
