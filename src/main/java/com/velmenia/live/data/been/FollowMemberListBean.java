/*
 * Holds one page of members the user follows, with page index, page size, total count and the
 * member entries, and moves it between Android components as a Parcel. The outer bean writes its
 * three counters and then the entry list. Each ContentBean writes its own fields in a fixed order,
 * and its private Parcel constructor reads them back in that same order. The accessors only read
 * and replace fields, except getContent, which substitutes a value when the list is missing.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的人-列表
 */

public class FollowMemberListBean implements Parcelable {

    public int number;
    public int size;
    public int totalElements;
    public List<ContentBean> content;

    public List<ContentBean> getContent() {
        // Returns a fresh empty list when content is null, so callers can iterate without a null
        // check. Items added to that substitute list are not kept in the bean, so use setContent
        // to store a list.
        return content == null ? new ArrayList<>() : content;
    }

    public int getNumber() {
        return number;
    }

    public int getSize() {
        return size;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }

    /**
     * One followed member, with an id, display fields, a follow flag, a live status and the room
     * they are in. It implements Parcelable itself, so the outer bean can write the whole list
     * with writeList.
     */
    public static class ContentBean implements Parcelable {

        public int memberId;
        public String nickName;
        public String profilePicture;
        public String gender;
        public int isFollowMember;
        /**
         * Starts at 1 for beans made with the no-arg constructor. The Parcel constructor
         * overwrites it with whatever value was written.
         */
        public int liveStatus = 1;
        public int vipLevel;
        public String headframeUrl;
        public LiveListPageBean.LiveItemPageBean roomInfo;

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getHeadframeUrl() {
            return headframeUrl;
        }

        public void setHeadframeUrl(String headframeUrl) {
            this.headframeUrl = headframeUrl;
        }

        public int getVipLevel() {
            return vipLevel;
        }

        public void setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
        }

        public int getIsFollowMember() {
            return isFollowMember;
        }

        public int getLiveStatus() {
            return liveStatus;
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

        public LiveListPageBean.LiveItemPageBean getRoomInfo() {
            return roomInfo;
        }

        public void setIsFollowMember(int isFollowMember) {
            this.isFollowMember = isFollowMember;
        }

        public void setLiveStatus(int liveStatus) {
            this.liveStatus = liveStatus;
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

        public void setRoomInfo(LiveListPageBean.LiveItemPageBean roomInfo) {
            this.roomInfo = roomInfo;
        }

        @Override
        public String toString() {
            return "ContentBean{" +
                    "memberId=" + memberId +
                    ", nickName='" + nickName + '\'' +
                    ", profilePicture='" + profilePicture + '\'' +
                    ", gender='" + gender + '\'' +
                    ", isFollowMember=" + isFollowMember +
                    ", liveStatus=" + liveStatus +
                    ", roomInfo=" + roomInfo +
                    '}';
        }

        public ContentBean() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: an int, three strings,
         * three ints, a string, then a value. Changing one side without the other shifts every
         * later read and mixes up the fields.
         */
        private ContentBean(Parcel in) {
            this.memberId = in.readInt();
            this.nickName = in.readString();
            this.profilePicture = in.readString();
            this.gender = in.readString();
            this.isFollowMember = in.readInt();
            this.liveStatus = in.readInt();
            this.vipLevel = in.readInt();
            this.headframeUrl = in.readString();
            // readValue reads the type tag that writeValue put in front of the object, then builds
            // the object with the given class loader. A null roomInfo comes back as null.
            this.roomInfo = (LiveListPageBean.LiveItemPageBean) in.readValue(LiveListPageBean.LiveItemPageBean.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.memberId);
            dest.writeString(this.nickName);
            dest.writeString(this.profilePicture);
            dest.writeString(this.gender);
            dest.writeInt(this.isFollowMember);
            dest.writeInt(this.liveStatus);
            dest.writeInt(this.vipLevel);
            dest.writeString(this.headframeUrl);
            dest.writeValue(this.roomInfo);
        }

        public static final Parcelable.Creator<ContentBean> CREATOR = new Parcelable.Creator<ContentBean>() {
            @Override
            public ContentBean createFromParcel(Parcel source) {
                return new ContentBean(source);
            }

            @Override
            public ContentBean[] newArray(int size) {
                return new ContentBean[size];
            }
        };
    }

    public FollowMemberListBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.number);
        dest.writeInt(this.size);
        dest.writeInt(this.totalElements);
        // writeList writes the size and then each element through writeValue, so each ContentBean
        // goes out with its type tag and its own writeToParcel output.
        dest.writeList(this.content);
    }

    public FollowMemberListBean(Parcel in) {
        this.number = in.readInt();
        this.size = in.readInt();
        this.totalElements = in.readInt();
        // A new ArrayList is made first because readList appends into the list it is given. As a
        // result the unparcelled bean always holds a non-null list.
        this.content = new ArrayList<>();
        in.readList(this.content, ContentBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<FollowMemberListBean> CREATOR = new Parcelable.Creator<FollowMemberListBean>() {
        @Override
        public FollowMemberListBean createFromParcel(Parcel source) {
            return new FollowMemberListBean(source);
        }

        @Override
        public FollowMemberListBean[] newArray(int size) {
            return new FollowMemberListBean[size];
        }
    };
}
