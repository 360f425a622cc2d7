/*
 * Carries the state checked before a gold withdrawal: a phone and area code, bank details, the
 * latest withdrawal time, a lock flag with the hours and minutes left, a payPassword flag and a
 * weekly flag. It travels between Android components as a Parcel. writeToParcel and the Parcel
 * constructor handle all nine fields in one fixed order.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class GoldWithDrawCheckBean implements Parcelable{

    public String areaCode;
    public String bankInfo;
    /**
     * Stored and parcelled as a long. The setter accepts an int, which Java widens to long on
     * assignment.
     */
    public long latestWithdrawTime;
    public int lockFlag;
    /**
     * lockLeftHour and lockLeftMinute are separate ints kept as given. Nothing here normalizes
     * minutes above 59 or combines the two into one duration.
     */
    public int lockLeftHour;
    public int lockLeftMinute;
    public boolean payPassword;
    public String phone;
    public int thisWeekFlag;

    public String getAreaCode() {
        return areaCode;
    }

    public String getBankInfo() {
        return bankInfo;
    }

    public long getLatestWithdrawTime() {
        return latestWithdrawTime;
    }

    public int getLockFlag() {
        return lockFlag;
    }

    public int getLockLeftHour() {
        return lockLeftHour;
    }

    public int getLockLeftMinute() {
        return lockLeftMinute;
    }

    public String getPhone() {
        return phone;
    }

    public int getThisWeekFlag() {
        return thisWeekFlag;
    }

    public boolean isPayPassword() {
        return payPassword;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setBankInfo(String bankInfo) {
        this.bankInfo = bankInfo;
    }

    public void setLatestWithdrawTime(int latestWithdrawTime) {
        this.latestWithdrawTime = latestWithdrawTime;
    }

    public void setLockFlag(int lockFlag) {
        this.lockFlag = lockFlag;
    }

    public void setLockLeftHour(int lockLeftHour) {
        this.lockLeftHour = lockLeftHour;
    }

    public void setLockLeftMinute(int lockLeftMinute) {
        this.lockLeftMinute = lockLeftMinute;
    }

    public void setPayPassword(boolean payPassword) {
        this.payPassword = payPassword;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setThisWeekFlag(int thisWeekFlag) {
        this.thisWeekFlag = thisWeekFlag;
    }

    public GoldWithDrawCheckBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.areaCode);
        dest.writeString(this.bankInfo);
        dest.writeLong(this.latestWithdrawTime);
        dest.writeInt(this.lockFlag);
        dest.writeInt(this.lockLeftHour);
        dest.writeInt(this.lockLeftMinute);
        // Parcel has no plain boolean write used here, so the flag goes out as one byte, 1 for
        // true and 0 for false. The constructor turns any non-zero byte back into true.
        dest.writeByte(this.payPassword ? (byte) 1 : (byte) 0);
        dest.writeString(this.phone);
        dest.writeInt(this.thisWeekFlag);
    }

    /**
     * Reads in the order string, string, long, three ints, byte, string, int, matching
     * writeToParcel. Reading the long as an int, for example, would misalign every field after it.
     */
    public GoldWithDrawCheckBean(Parcel in) {
        this.areaCode = in.readString();
        this.bankInfo = in.readString();
        this.latestWithdrawTime = in.readLong();
        this.lockFlag = in.readInt();
        this.lockLeftHour = in.readInt();
        this.lockLeftMinute = in.readInt();
        this.payPassword = in.readByte() != 0;
        this.phone = in.readString();
        this.thisWeekFlag = in.readInt();
    }

    public static final Creator<GoldWithDrawCheckBean> CREATOR = new Creator<GoldWithDrawCheckBean>() {
        @Override
        public GoldWithDrawCheckBean createFromParcel(Parcel source) {
            return new GoldWithDrawCheckBean(source);
        }

        @Override
        public GoldWithDrawCheckBean[] newArray(int size) {
            return new GoldWithDrawCheckBean[size];
        }
    };
}
