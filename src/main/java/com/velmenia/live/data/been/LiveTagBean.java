/*
 * Carries a live tag (an int id, the labelValue text and a createTime string) and makes it
 * Parcelable so it can pass between Android components. writeToParcel and the Parcel constructor
 * must keep the same order: int id, then labelValue, then createTime.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveTagBean implements Parcelable {
    public int id;
    public String labelValue;
    public String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public String getLabelValue() {
        return labelValue;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.labelValue);
        dest.writeString(this.createTime);
    }

    /**
     * No-arg constructor for building a tag field by field through the setters.
     */
    public LiveTagBean() {
    }

    /**
     * Reads the fields in writeToParcel's order. A null string written by writeString comes back
     * as null from readString.
     */
    public LiveTagBean(Parcel in) {
        this.id = in.readInt();
        this.labelValue = in.readString();
        this.createTime = in.readString();
    }

    /**
     * Framework entry point for unparcelling single tags and arrays; newArray leaves every slot
     * null.
     */
    public static final Creator<LiveTagBean> CREATOR = new Creator<LiveTagBean>() {
        @Override
        public LiveTagBean createFromParcel(Parcel source) {
            return new LiveTagBean(source);
        }

        @Override
        public LiveTagBean[] newArray(int size) {
            return new LiveTagBean[size];
        }
    };
}
