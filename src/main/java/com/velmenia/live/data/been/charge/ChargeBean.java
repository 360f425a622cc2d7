/*
 * Carries one recharge product as a deprecated Serializable model: an id, a coin count, a price
 * string, a list of per-provider pay details and a billing SKU object. unit, money_google and
 * skuDetails have no accessors and are read and written only as public fields.
 */
package com.velmenia.live.data.been.charge;

import java.io.Serializable;
import java.util.List;

import billing.SkuInfo;

/**
 * 充值model
 */
@Deprecated
public class ChargeBean implements Serializable {
    public String id;//商品id
    public int coin;//金币数量
    public String money;//金额
    public List<PayDetailBean> payDetail;

    public SkuInfo skuDetails;//充值对象信息
    public String product_id;

    public String unit;//货币缩写
    public String money_google;//在google支付的金额信息


    /**
     * Seeds id, coin and money with fixed values so a new instance is never blank; every other
     * field starts null.
     */
    public ChargeBean() {
        id = "31431413546346";
        coin = 100;
        money = "9";
    }

    public int getCoin() {
        return coin;
    }

    public String getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public List<PayDetailBean> getPayDetail() {
        return payDetail;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPayDetail(List<PayDetailBean> payDetail) {
        this.payDetail = payDetail;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

}
