/*
 * Carries a trade number and an order number between Android components as a Parcelable.
 * writeToParcel writes tradeNo then orderNo, and the Parcel constructor reads them back in that
 * order; the two must stay in step or the values swap.
 */
package com.velmenia.live.data.been.charge;

import android.os.Parcel;
import android.os.Parcelable;

public class CodaPayBean implements Parcelable {
    public String tradeNo;
    public String orderNo;

    public CodaPayBean(String tradeNo, String orderNo) {
        this.tradeNo = tradeNo;
        this.orderNo = orderNo;
    }

    public CodaPayBean(Parcel in) {
        tradeNo = in.readString();
        orderNo = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel and to size
     * typed arrays.
     */
    public static final Creator<CodaPayBean> CREATOR = new Creator<CodaPayBean>() {
        @Override
        public CodaPayBean createFromParcel(Parcel in) {
            return new CodaPayBean(in);
        }

        @Override
        public CodaPayBean[] newArray(int size) {
            return new CodaPayBean[size];
        }
    };

    public String getOrderNo() {
        return orderNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeNo);
        dest.writeString(orderNo);
    }
}
