/*
 * Groups in one object charge rule lists in three shapes (chargeRuleList, chargeRuleList2,
 * chargeRuleListV3) and a list of exchange rules. Each list is independent and stays null until
 * set, so callers must check the list they use.
 */
package com.velmenia.live.data.been.charge;

import java.util.List;

public class ChargeRule {

    public List<ChargeRuleListBean> chargeRuleList;

    public List<ExchangeRuleListBean> exchangeRuleList;

    public List<ChargeRuleListBean> getChargeRuleList() {
        return chargeRuleList;
    }

    public void setChargeRuleList(List<ChargeRuleListBean> chargeRuleList) {
        this.chargeRuleList = chargeRuleList;
    }

    public List<ChargeRuleList2Bean> chargeRuleList2;//充值列表
    /**
     * Each V3 entry groups its charge details under one payType, whereas chargeRuleList2 lists
     * providers inside each product.
     */
    public List<ChargeRuleListV3Bean> chargeRuleListV3;//充值列表new

    public List<ChargeRuleList2Bean> getChargeRuleList2() {
        return chargeRuleList2;
    }

    public void setChargeRuleList2(List<ChargeRuleList2Bean> chargeRuleList2) {
        this.chargeRuleList2 = chargeRuleList2;
    }

    public List<ChargeRuleListV3Bean> getChargeRuleListV3() {
        return chargeRuleListV3;
    }

    public void setChargeRuleListV3(List<ChargeRuleListV3Bean> chargeRuleListV3) {
        this.chargeRuleListV3 = chargeRuleListV3;
    }
    public List<ExchangeRuleListBean> getExchangeRuleList() {
        return exchangeRuleList;
    }

    public void setExchangeRuleList(List<ExchangeRuleListBean> exchangeRuleList) {
        this.exchangeRuleList = exchangeRuleList;
    }
}
