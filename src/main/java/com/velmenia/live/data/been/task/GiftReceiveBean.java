/*
 * Parcelable record of one received gift: a count, two expiry values, an id, an image, a name and
 * a type. writeToParcel writes the seven fields as a fixed sequence of ints and strings. The
 * Parcel constructor, reached through CREATOR, reads them back in exactly that sequence.
 * describeContents returns 0 because nothing special is stored.
 */
package com.velmenia.live.data.been.task;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftReceiveBean implements Parcelable{


    public int giftCount;
    public int giftExpiryDate;
    public int giftExpiryDay;
    public int giftId;
    public String giftImg;
    public String giftName;
    public int giftType;

    public int getGiftCount() {
        return giftCount;
    }

    public int getGiftExpiryDate() {
        return giftExpiryDate;
    }

    public int getGiftExpiryDay() {
        return giftExpiryDay;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftImg() {
        return giftImg;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public void setGiftExpiryDate(int giftExpiryDate) {
        this.giftExpiryDate = giftExpiryDate;
    }

    public void setGiftExpiryDay(int giftExpiryDay) {
        this.giftExpiryDay = giftExpiryDay;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setGiftImg(String giftImg) {
        this.giftImg = giftImg;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types must match the Parcel constructor field for field. For example, swapping
        // giftExpiryDate and giftExpiryDay here alone would exchange their values after a round
        // trip. Both are ints, so nothing would detect the mistake.
        dest.writeInt(this.giftCount);
        dest.writeInt(this.giftExpiryDate);
        dest.writeInt(this.giftExpiryDay);
        dest.writeInt(this.giftId);
        dest.writeString(this.giftImg);
        dest.writeString(this.giftName);
        dest.writeInt(this.giftType);
    }

    public GiftReceiveBean(){
    }

    /**
     * Reads the same seven values in write order. The strings use readString, so a null giftImg or
     * giftName written with writeString comes back as null.
     */
    public GiftReceiveBean(Parcel in) {
        this.giftCount = in.readInt();
        this.giftExpiryDate = in.readInt();
        this.giftExpiryDay = in.readInt();
        this.giftId = in.readInt();
        this.giftImg = in.readString();
        this.giftName = in.readString();
        this.giftType = in.readInt();
    }

    /**
     * Framework entry point for rebuilding instances. createFromParcel hands the parcel to the
     * constructor above, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<GiftReceiveBean> CREATOR = new Creator<GiftReceiveBean>() {
        @Override
        public GiftReceiveBean createFromParcel(Parcel source) {
            return new GiftReceiveBean(source);
        }

        @Override
        public GiftReceiveBean[] newArray(int size) {
            return new GiftReceiveBean[size];
        }
    };

}
