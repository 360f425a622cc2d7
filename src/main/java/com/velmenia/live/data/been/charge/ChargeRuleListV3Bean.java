/*
 * Groups the charge options that share one payType, each given as a ChargeDetailBean; the list is
 * null until set.
 */
package com.velmenia.live.data.been.charge;

import java.util.List;

public class ChargeRuleListV3Bean {
    public int payType;
    public List<ChargeDetailBean> chargeDetail;

    public List<ChargeDetailBean> getChargeDetail() {
        return chargeDetail;
    }

    public int getPayType() {
        return payType;
    }

    public void setChargeDetail(List<ChargeDetailBean> chargeDetail) {
        this.chargeDetail = chargeDetail;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
