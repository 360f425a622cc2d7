/*
 * Describes one charge option by name and coin amount, with a default price and currency, and a
 * payDetail list that gives a price entry per pay provider for the same option.
 */
package com.velmenia.live.data.been.charge;

import java.util.List;

public class ChargeRuleList2Bean {
    public int buyAmount;
    public String money;
    public String moneyUnit;
    public String moneyUnitDisp;
    public String name;
    /**
     * May be null or empty; each PayDetailBean carries its own payProvider, money and productId,
     * which are held separately from money and moneyUnit above.
     */
    public List<PayDetailBean> payDetail;

    public int getBuyAmount() {
        return buyAmount;
    }

    public String getMoney() {
        return money;
    }

    public String getMoneyUnit() {
        return moneyUnit;
    }

    public String getMoneyUnitDisp() {
        return moneyUnitDisp;
    }

    public String getName() {
        return name;
    }

    public List<PayDetailBean> getPayDetail() {
        return payDetail;
    }

    public void setBuyAmount(int buyAmount) {
        this.buyAmount = buyAmount;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setMoneyUnit(String moneyUnit) {
        this.moneyUnit = moneyUnit;
    }

    public void setMoneyUnitDisp(String moneyUnitDisp) {
        this.moneyUnitDisp = moneyUnitDisp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayDetail(List<PayDetailBean> payDetail) {
        this.payDetail = payDetail;
    }
}
