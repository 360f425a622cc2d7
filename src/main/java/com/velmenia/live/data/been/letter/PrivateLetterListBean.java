/*
 * Holds two lists of contact entries, friends and strangers, and passes them between Android
 * components as a Parcelable. writeToParcel writes the friend list and then the stranger list. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order into new
 * ArrayLists. Each entry is a nested PeopleBean that is Serializable but not Parcelable, so the
 * parcel stores each one through Java serialization rather than a field-by-field layout.
 */
package com.velmenia.live.data.been.letter;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrivateLetterListBean implements Parcelable {

    /**
     * Friend entries. This list is written first, so the Parcel constructor must also read it
     * first.
     */
    public List<PeopleBean> friendList;
    public List<PeopleBean> strangeList;

    public List<PeopleBean> getFriendList() {
        return friendList;
    }

    public List<PeopleBean> getStrangeList() {
        return strangeList;
    }

    public void setFriendList(List<PeopleBean> friendList) {
        this.friendList = friendList;
    }

    public void setStrangeList(List<PeopleBean> strangeList) {
        this.strangeList = strangeList;
    }

    public PrivateLetterListBean(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both lists go out through writeList, which writes a size and then each element. Because
     * PeopleBean is Serializable, every element is stored in its serialized form.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters. The Parcel constructor reads friendList before strangeList, so swapping
        // the order on only one side would put each list into the other field.
        dest.writeList(friendList);
        dest.writeList(strangeList);
    }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel. Each field gets a new ArrayList
     * that readList appends to, so both fields are non-null afterwards. PeopleBean's class loader
     * is used to resolve the stored entries.
     */
    public PrivateLetterListBean(Parcel dest) {
        this.friendList = new ArrayList<>();
        dest.readList(friendList, PeopleBean.class.getClassLoader());
        this.strangeList = new ArrayList<>();
        dest.readList(strangeList, PeopleBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PrivateLetterListBean> CREATOR = new Parcelable.Creator<PrivateLetterListBean>() {
        @Override
        public PrivateLetterListBean createFromParcel(Parcel in) {
            return new PrivateLetterListBean(in);
        }

        @Override
        public PrivateLetterListBean[] newArray(int size) {
            return new PrivateLetterListBean[size];
        }
    };

    /**
     * One contact entry made of six string fields, any of which may be null. The whole entry is
     * serialized into the parcel, so it must stay Serializable or writing the parcel fails.
     */
    public static class PeopleBean implements Serializable {

        public String countryName;
        public String headImg;
        public String memberId;
        public String nickName;
        public String rongCloudId;
        public String roomNo;

        public String getCountryName() {
            return countryName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getMemberId() {
            return memberId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getRongCloudId() {
            return rongCloudId;
        }

        public String getRoomNo() {
            return roomNo;
        }

        public void setCountryName(String countryName) {
            this.countryName = countryName;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setRongCloudId(String rongCloudId) {
            this.rongCloudId = rongCloudId;
        }

        public void setRoomNo(String roomNo) {
            this.roomNo = roomNo;
        }
    }
}
