/*
 * Holds one purchase period option for equipment (a config id, display text, and original and
 * discounted price), parcelled as long, string, long, long. The Parcel constructor reads those
 * four values back in the same order, and CREATOR lets the framework rebuild instances.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 默认购买装备的信息
 */
public class EqumentPeroidBean implements Parcelable {

    public long configId;            //价格代号
    public String periodDayDisp;   //展示时长
    public long normalPrice;        //原价
    public long realPrice;          //折后现价

    public long getConfigId() {
        return configId;
    }

    public long getNormalPrice() {
        return normalPrice;
    }

    public String getPeriodDayDisp() {
        return periodDayDisp;
    }

    public long getRealPrice() {
        return realPrice;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    /**
     * Takes an int that Java widens to the long field, so 1999 is stored as 1999L.
     */
    public void setNormalPrice(int normalPrice) {
        this.normalPrice = normalPrice;
    }

    public void setPeriodDayDisp(String periodDayDisp) {
        this.periodDayDisp = periodDayDisp;
    }

    public void setRealPrice(long realPrice) {
        this.realPrice = realPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.configId);
        dest.writeString(this.periodDayDisp);
        dest.writeLong(this.normalPrice);
        dest.writeLong(this.realPrice);
    }

    /**
     * Leaves the prices and id at 0 and the display text null until set.
     */
    public EqumentPeroidBean() {
    }

    public EqumentPeroidBean(Parcel in) {
        this.configId = in.readLong();
        this.periodDayDisp = in.readString();
        this.normalPrice = in.readLong();
        this.realPrice = in.readLong();
    }

    /**
     * The framework calls createFromParcel for one instance and newArray for typed arrays.
     */
    public static final Parcelable.Creator<EqumentPeroidBean> CREATOR = new Parcelable.Creator<EqumentPeroidBean>() {
        @Override
        public EqumentPeroidBean createFromParcel(Parcel source) {
            return new EqumentPeroidBean(source);
        }

        @Override
        public EqumentPeroidBean[] newArray(int size) {
            return new EqumentPeroidBean[size];
        }
    };
}
