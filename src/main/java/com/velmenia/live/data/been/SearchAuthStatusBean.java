/*
 * Carries an audit result, an int auditStatus and a rejectReason string, and makes it Parcelable.
 * writeToParcel writes the int first and then the string, and the Parcel constructor reads them in
 * that order.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchAuthStatusBean implements Parcelable {
    /**
     * auditStatus is an int code whose values are not interpreted here. It stays at 0 until it is
     * set or read from a Parcel.
     */
    public int auditStatus;

    public String rejectReason;

    public int getAuditStatus() {
        return auditStatus;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.auditStatus);
        dest.writeString(this.rejectReason);
    }

    public SearchAuthStatusBean() {
    }

    /**
     * readInt must come before readString to match the write order. A null rejectReason comes back
     * as null.
     */
    public SearchAuthStatusBean(Parcel in) {
        this.auditStatus = in.readInt();
        this.rejectReason = in.readString();
    }

    public static final Parcelable.Creator<SearchAuthStatusBean> CREATOR = new Parcelable.Creator<SearchAuthStatusBean>() {
        @Override
        public SearchAuthStatusBean createFromParcel(Parcel source) {
            return new SearchAuthStatusBean(source);
        }

        @Override
        public SearchAuthStatusBean[] newArray(int size) {
            return new SearchAuthStatusBean[size];
        }
    };
}
