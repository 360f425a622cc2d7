/*
 * Carries a long expireTime plus two int fields, vipId and vipLevel, and implements Parcelable.
 * The no-argument constructor leaves all three at zero.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class BuyVipBean implements Parcelable {

    public static final Creator<BuyVipBean> CREATOR = new Creator<BuyVipBean>() {
        @Override
        public BuyVipBean createFromParcel(Parcel in) {
            return new BuyVipBean(in);
        }

        @Override
        public BuyVipBean[] newArray(int size) {
            return new BuyVipBean[size];
        }
    };

    public long expireTime;
    public int vipId;
    public int vipLevel;

    /**
     * Reads expireTime as a long first, then vipId and vipLevel as ints, mirroring writeToParcel;
     * reading the long with readInt would misalign every following value.
     */
    public BuyVipBean(Parcel in) {
        expireTime = in.readLong();
        vipId = in.readInt();
        vipLevel = in.readInt();
    }

    public BuyVipBean() {

    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getVipId() {
        return vipId;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setVipId(int vipId) {
        this.vipId = vipId;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(expireTime);
        dest.writeInt(vipId);
        dest.writeInt(vipLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
