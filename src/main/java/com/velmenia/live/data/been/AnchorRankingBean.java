/*
 * Holds a nickname, a description text, an integer sequence and a picture string, and implements
 * Parcelable so instances can be flattened into an Android Parcel and rebuilt. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. The no-argument
 * constructor leaves the strings null and sequence zero until setters or a deserializer fill them.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class AnchorRankingBean implements Parcelable {

    /**
     * Android looks up this public static CREATOR by reflection when unparceling; createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<AnchorRankingBean> CREATOR = new Creator<AnchorRankingBean>() {
        @Override
        public AnchorRankingBean createFromParcel(Parcel in) {
            return new AnchorRankingBean(in);
        }

        @Override
        public AnchorRankingBean[] newArray(int size) {
            return new AnchorRankingBean[size];
        }
    };
    public String nickName;
    public String memberDescribe;
    public int sequence;
    public String profilePicture;

    /**
     * Reads nickName, memberDescribe, sequence and profilePicture; a change here must be mirrored
     * in writeToParcel, or every later value shifts into the wrong field.
     */
    public AnchorRankingBean(Parcel in) {
        nickName = in.readString();
        memberDescribe = in.readString();
        sequence = in.readInt();
        profilePicture = in.readString();
    }

    public AnchorRankingBean() {

    }

    public String getMemberDescribe() {
        return memberDescribe;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public int getSequence() {
        return sequence;
    }

    public void setMemberDescribe(String memberDescribe) {
        this.memberDescribe = memberDescribe;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeString(memberDescribe);
        dest.writeInt(sequence);
        dest.writeString(profilePicture);
    }
}
