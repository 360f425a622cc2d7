/*
 * Describes a member in a seat: seat number, member id, nickname, picture and description text. As
 * a Parcelable it writes seatNumber first, then memberId, then the three strings, and the Parcel
 * constructor reads them back in that order.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatRoomMemberBean implements Parcelable {

    /**
     * Static creator Android finds by reflection; it rebuilds an instance through the Parcel
     * constructor.
     */
    public static final Creator<ChatRoomMemberBean> CREATOR = new Creator<ChatRoomMemberBean>() {
        @Override
        public ChatRoomMemberBean createFromParcel(Parcel in) {
            return new ChatRoomMemberBean(in);
        }

        @Override
        public ChatRoomMemberBean[] newArray(int size) {
            return new ChatRoomMemberBean[size];
        }
    };
    public int memberId;
    public String nickName;
    public String profilePicture;
    public int seatNumber;
    public String memberDescribe;

    /**
     * Leaves both ints at zero and the strings null until setters or a deserializer fill them, so
     * a seatNumber of zero does not show that a value was read.
     */
    public ChatRoomMemberBean() {

    }

    /**
     * seatNumber and memberId are both ints, so swapping these two reads would raise no error but
     * would silently exchange the two values.
     */
    public ChatRoomMemberBean(Parcel in) {
        seatNumber = in.readInt();
        memberId = in.readInt();
        nickName = in.readString();
        profilePicture = in.readString();
        memberDescribe = in.readString();
    }

    public String getMemberDescribe() {
        return memberDescribe;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    public void setMemberDescribe(String memberDescribe) {
        this.memberDescribe = memberDescribe;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setSeatNumber(int seatNumber) {
        this.seatNumber = seatNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seatNumber);
        dest.writeInt(memberId);
        dest.writeString(nickName);
        dest.writeString(profilePicture);
        dest.writeString(memberDescribe);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
