/*
 * Describes one coin charge product as a flat record: coin amount and bonus coins, two price
 * values, a numeric id and a store product id, an enable flag, a sort number and two time stamps.
 * Nothing here filters on enable or sorts by sortNo; callers that list these must do so
 * themselves.
 */
package com.velmenia.live.data.been.charge;

public class ChargeRuleListBean {

    public int buyAmount;//购买金币数量
    public long createTime;//商品上架时间
    public int enable;//是否开启  1开启
    public int giftAmount;//赠送金币
    /**
     * id is the numeric record id, distinct from the String productId below; both exist and
     * neither is derived from the other.
     */
    public int id;//商品id
    /**
     * money and moneyIos are separate doubles with no link between them, so setting one leaves the
     * other unchanged.
     */
    public double money;
    public double moneyIos;
    public String name;//商品名称
    public String productId;//商品id
    public int sortNo;//排序 序号
    public long updateTime;//更新时间

    public int getBuyAmount() {
        return buyAmount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getEnable() {
        return enable;
    }

    public int getGiftAmount() {
        return giftAmount;
    }

    public int getId() {
        return id;
    }

    public double getMoney() {
        return money;
    }

    public double getMoneyIos() {
        return moneyIos;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public int getSortNo() {
        return sortNo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setBuyAmount(int buyAmount) {
        this.buyAmount = buyAmount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setGiftAmount(int giftAmount) {
        this.giftAmount = giftAmount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setMoneyIos(double moneyIos) {
        this.moneyIos = moneyIos;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
