/*
 * Carries a room type (an int id, the typeValue text and a createTime string) and makes it
 * Parcelable. writeToParcel writes id, typeValue and createTime, and the Parcel constructor reads
 * them back in that order, so both sides must change together.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomTypeBean implements Parcelable {

    public int id;
    public String typeValue;
    public String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    /**
     * Empty constructor for filling the fields through the setters.
     */
    public RoomTypeBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.typeValue);
        dest.writeString(this.createTime);
    }

    /**
     * Mirrors writeToParcel's order. A null typeValue or createTime round-trips as null.
     */
    public RoomTypeBean(Parcel in) {
        this.id = in.readInt();
        this.typeValue = in.readString();
        this.createTime = in.readString();
    }

    /**
     * Lets the framework rebuild single instances and arrays; newArray leaves every slot null.
     */
    public static final Creator<RoomTypeBean> CREATOR = new Creator<RoomTypeBean>() {
        @Override
        public RoomTypeBean createFromParcel(Parcel source) {
            return new RoomTypeBean(source);
        }

        @Override
        public RoomTypeBean[] newArray(int size) {
            return new RoomTypeBean[size];
        }
    };
}
