/*
 * Holds a contact's profile, live state and up to two room records, with getters and setters for
 * each field. Parcelling goes through writeToParcel and the Parcel constructor, which walk the
 * fields in one fixed sequence. The two room references are written with writeRoom and read with
 * readRoom, which put a presence flag before each, so either may be null. Any field added must be
 * written and read at the same position in both methods.
 */
package com.velmenia.live.data.been.charge;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A contact's profile and live state, passed between components as a Parcelable. All of its
 * state survives parcelling; see writeToParcel.
 */
public class ContactBean implements Parcelable {

    public String birthday;//生日 时间戳
    public int gender;//性别
    public int liveStatus; // 直播状态
    public String memberDescribe; //用户描述简介
    public int memberId;   //用户id
    public int memberLevel;
    public String nickName; //昵称
    public String profilePicture;//封面图
    public int vipLevel; // vip等级
    public RoomInfoBean mRoomInfoBean;//房间信息
    public String rongCloudUserId;
    public int livingRemind;
    public String headframeUrl;

    /**
     * Parses the birthday string as a long. A null or empty string returns 0, and a string that is
     * not a whole number, such as "12a", prints the stack trace and also returns 0, so callers
     * cannot tell a missing value from a stored 0. For example "12345" returns 12345.
     */
    public long getBirthday() {
        if (!TextUtils.isEmpty(birthday)) {
            try {
                return Long.parseLong(birthday);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getGender() {
        return gender;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getMemberDescribe() {
        return memberDescribe;
    }

    public int getMemberId() {
        return memberId;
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

    public int getVipLevel() {
        return vipLevel;
    }

    public RoomInfoBean getRoomInfoBean() {
        return mRoomInfoBean;
    }

    public void setRoomInfoBean(RoomInfoBean roomInfoBean) {
        mRoomInfoBean = roomInfoBean;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setMemberDescribe(String memberDescribe) {
        this.memberDescribe = memberDescribe;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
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

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getRongCloudUserId() {
        return rongCloudUserId;
    }

    public void setRongCloudUserId(String rongCloudUserId) {
        this.rongCloudUserId = rongCloudUserId;
    }

    public int getLivingRemind() {
        return livingRemind;
    }

    public void setLivingRemind(int livingRemind) {
        this.livingRemind = livingRemind;
    }

    public String getHeadframeUrl() {
        return headframeUrl;
    }

    public void setHeadframeUrl(String headframeUrl) {
        this.headframeUrl = headframeUrl;
    }

    /**
     * A plain nested class that is not Parcelable. writeToParcel writes both room fields field by field.
     */
    public static class RoomInfoBean {

        public int roomId;
        public String roomImageUrl;
        public int roomNo;
        public int roomOwnerId;

        public int getRoomId() {
            return roomId;
        }

        public String getRoomImageUrl() {
            return roomImageUrl;
        }

        public int getRoomNo() {
            return roomNo;
        }

        public int getRoomOwnerId() {
            return roomOwnerId;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public void setRoomImageUrl(String roomImageUrl) {
            this.roomImageUrl = roomImageUrl;
        }

        public void setRoomNo(int roomNo) {
            this.roomNo = roomNo;
        }

        public void setRoomOwnerId(int roomOwnerId) {
            this.roomOwnerId = roomOwnerId;
        }
    }

    public int isFollowMember;

    public int getIsFollowMember() {
        return isFollowMember;
    }

    public void setIsFollowMember(int isFollowMember) {
        this.isFollowMember = isFollowMember;
    }

    /**
     * A second room reference, independent of mRoomInfoBean: getRoomInfo and getRoomInfoBean
     * return different fields, and both are parcelled, each with its own flag.
     */
    public RoomInfoBean roomInfo;

    public RoomInfoBean getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(RoomInfoBean roomInfo) {
        this.roomInfo = roomInfo;
    }

    /**
     * Needed alongside the Parcel constructor so instances can be built empty and filled through
     * setters; all fields start at null or 0.
     */
    public ContactBean() {
    }

    /**
     * Returns 0 because the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.birthday);
        dest.writeInt(this.gender);
        dest.writeInt(this.liveStatus);
        dest.writeString(this.memberDescribe);
        dest.writeInt(this.memberId);
        dest.writeInt(this.memberLevel);
        dest.writeString(this.nickName);
        dest.writeString(this.profilePicture);
        dest.writeInt(this.vipLevel);
        writeRoom(dest, this.mRoomInfoBean);
        dest.writeString(this.rongCloudUserId);
        dest.writeInt(this.livingRemind);
        dest.writeString(this.headframeUrl);
        dest.writeInt(this.isFollowMember);
        writeRoom(dest, this.roomInfo);
    }

    /**
     * Writes 0 for a null room and stops, so nothing else is written; otherwise writes 1 followed
     * by roomId, roomImageUrl, roomNo and roomOwnerId. For example a room with id 5, no image,
     * number 7 and owner 9 writes 1, 5, null, 7, 9.
     */
    private static void writeRoom(Parcel dest, RoomInfoBean room) {
        if (room == null) {
            dest.writeInt(0);
            return;
        }
        dest.writeInt(1);
        dest.writeInt(room.roomId);
        dest.writeString(room.roomImageUrl);
        dest.writeInt(room.roomNo);
        dest.writeInt(room.roomOwnerId);
    }

    /**
     * Mirrors writeRoom: a flag of 0 returns null without reading further, and any other flag
     * reads the four room values, in the order writeRoom wrote them, into a fresh RoomInfoBean.
     */
    private static RoomInfoBean readRoom(Parcel in) {
        if (in.readInt() == 0) {
            return null;
        }
        RoomInfoBean room = new RoomInfoBean();
        room.roomId = in.readInt();
        room.roomImageUrl = in.readString();
        room.roomNo = in.readInt();
        room.roomOwnerId = in.readInt();
        return room;
    }

    /**
     * Must read exactly as many values, of the same types, in the order writeToParcel wrote them;
     * a mismatch shifts every later field.
     */
    public ContactBean(Parcel in) {
        this.birthday = in.readString();
        this.gender = in.readInt();
        this.liveStatus = in.readInt();
        this.memberDescribe = in.readString();
        this.memberId = in.readInt();
        this.memberLevel = in.readInt();
        this.nickName = in.readString();
        this.profilePicture = in.readString();
        this.vipLevel = in.readInt();
        this.mRoomInfoBean = readRoom(in);
        this.rongCloudUserId = in.readString();
        this.livingRemind = in.readInt();
        this.headframeUrl = in.readString();
        this.isFollowMember = in.readInt();
        this.roomInfo = readRoom(in);
    }

    /**
     * Android calls this static CREATOR to rebuild a ContactBean from a Parcel, and it delegates
     * to the Parcel constructor above.
     */
    public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel source) {
            return new ContactBean(source);
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };
}
