/*
 * Holds a single pay type code, read and written through its accessors.
 */
package com.velmenia.live.data.been.charge;

public class PayTypeBean {
    public int payType;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
