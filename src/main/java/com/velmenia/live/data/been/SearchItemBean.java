/*
 * Describes one search hit: a member's id, room number, member and VIP levels, nickname, profile
 * picture, head frame URL, follow flag, live status and an optional nested room record.
 * writeToParcel writes the ten fields in declaration order, mixing ints, strings and one nested
 * Parcelable, and the Parcel constructor reads them back in exactly that order. SearchBean parcels
 * lists of these items.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchItemBean implements Parcelable {
    public int id;
    public int roomNo;
    public int memberLevel;
    public String nickName;
    /**
     * isFollowMember is an int rather than a boolean, and its values are not interpreted here.
     */
    public int isFollowMember;
    public String profilePicture;
    /**
     * Starts at 1 for instances built with the no-arg constructor. The Parcel constructor replaces
     * it with the stored value.
     */
    public int liveStatus = 1;
    /**
     * The nested room record is written with writeParcelable and may be null.
     */
    public LiveListPageBean.LiveItemPageBean roomInfo;
    public String headframeUrl;
    public int vipLevel;

    public String getHeadframeUrl() {
        return headframeUrl;
    }

    public int getId() {
        return id;
    }

    public int getIsFollowMember() {
        return isFollowMember;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public int getMemberLevel() {
        return memberLevel;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public LiveListPageBean.LiveItemPageBean getRoomInfo() {
        return roomInfo;
    }

    public int getRoomNo() {
        return roomNo;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setHeadframeUrl(String headframeUrl) {
        this.headframeUrl = headframeUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsFollowMember(int isFollowMember) {
        this.isFollowMember = isFollowMember;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setMemberLevel(int memberLevel) {
        this.memberLevel = memberLevel;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setRoomInfo(LiveListPageBean.LiveItemPageBean roomInfo) {
        this.roomInfo = roomInfo;
    }

    public void setRoomNo(int roomNo) {
        this.roomNo = roomNo;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.roomNo);
        dest.writeInt(this.memberLevel);
        dest.writeString(this.nickName);
        dest.writeInt(this.isFollowMember);
        dest.writeString(this.profilePicture);
        dest.writeInt(this.liveStatus);
        // Passes flags on so the nested room record writes in the same context as this item.
        dest.writeParcelable(this.roomInfo, flags);
        dest.writeString(this.headframeUrl);
        dest.writeInt(this.vipLevel);
    }

    /**
     * Each read must line up with its write. For example, reading headframeUrl before roomInfo
     * would misread the nested record's bytes as a string and shift every later field.
     */
    public SearchItemBean(Parcel in) {
        this.id = in.readInt();
        this.roomNo = in.readInt();
        this.memberLevel = in.readInt();
        this.nickName = in.readString();
        this.isFollowMember = in.readInt();
        this.profilePicture = in.readString();
        this.liveStatus = in.readInt();
        // Uses the nested type's class loader so its CREATOR can be found. A null roomInfo written
        // earlier reads back as null.
        this.roomInfo = in.readParcelable(LiveListPageBean.LiveItemPageBean.class.getClassLoader());
        this.headframeUrl = in.readString();
        this.vipLevel = in.readInt();
    }

    /**
     * The no-arg constructor keeps the liveStatus default of 1, while the other ints start at 0
     * and the strings and roomInfo start as null.
     */
    public SearchItemBean(){
    }

    public static final Parcelable.Creator<SearchItemBean> CREATOR = new Parcelable.Creator<SearchItemBean>() {
        @Override
        public SearchItemBean createFromParcel(Parcel source) {
            return new SearchItemBean(source);
        }

        @Override
        public SearchItemBean[] newArray(int size) {
            return new SearchItemBean[size];
        }
    };
}
