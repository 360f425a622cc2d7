/*
 * Describes the price of a charge option for one pay provider: the charge id, a price string with
 * its currency strings, the provider code and the product id to buy.
 */
package com.velmenia.live.data.been.charge;

public class PayDetailBean {
    public int chargeId;
    /**
     * Kept as a String, so no parsing or rounding happens here; a caller needing a number must
     * parse it and handle null.
     */
    public String money;
    public String moneyUnit;
    public String moneyUnitDisp;
    public int payProvider;
    public String productId;

    public int getChargeId() {
        return chargeId;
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

    public int getPayProvider() {
        return payProvider;
    }

    public String getProductId() {
        return productId;
    }

    public void setChargeId(int chargeId) {
        this.chargeId = chargeId;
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

    public void setPayProvider(int payProvider) {
        this.payProvider = payProvider;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
