/*
 * Describes one chat room entry: a long id, a title, a type id and type text, an owner id, an
 * image URL string, free-seat text, creation time text and a people count. The Parcel constructor
 * reads the nine fields in the same order writeToParcel writes them: id as a long, then title, two
 * ints, four strings and finally peopleNumber. Unlike most classes in this package it declares no
 * no-argument constructor, so Java code can only construct it from a Parcel.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatListItemBean implements Parcelable {

    /**
     * Used by Android to rebuild instances and arrays of them; newArray returns an array of nulls
     * of the requested size.
     */
    public static final Creator<ChatListItemBean> CREATOR = new Creator<ChatListItemBean>() {
        @Override
        public ChatListItemBean createFromParcel(Parcel in) {
            return new ChatListItemBean(in);
        }

        @Override
        public ChatListItemBean[] newArray(int size) {
            return new ChatListItemBean[size];
        }
    };
    public String chatRoomImgUrl;
    public String chatRoomType;
    public int chatRoomTypeId;
    public String createTime;
    public String freeSeat;
    /**
     * The only long field here; it is written with writeLong and read with readLong, so changing
     * its type means changing both sides.
     */
    public long id;
    public int ownerMemberId;
    public int peopleNumber;
    public String title;

    /**
     * Read order is id, title, chatRoomTypeId, ownerMemberId, chatRoomImgUrl, freeSeat,
     * createTime, chatRoomType, peopleNumber, which differs from declaration order; keep it
     * identical to writeToParcel.
     */
    public ChatListItemBean(Parcel in) {
        id = in.readLong();
        title = in.readString();
        chatRoomTypeId = in.readInt();
        ownerMemberId = in.readInt();
        chatRoomImgUrl = in.readString();
        freeSeat = in.readString();
        createTime = in.readString();
        chatRoomType = in.readString();
        peopleNumber = in.readInt();
    }

    public String getChatRoomImgUrl() {
        return chatRoomImgUrl;
    }

    public String getChatRoomType() {
        return chatRoomType;
    }

    public int getChatRoomTypeId() {
        return chatRoomTypeId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFreeSeat() {
        return freeSeat;
    }

    public long getId() {
        return id;
    }

    public int getOwnerMemberId() {
        return ownerMemberId;
    }

    public int getPeopleNumber() {
        return peopleNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setChatRoomImgUrl(String chatRoomImgUrl) {
        this.chatRoomImgUrl = chatRoomImgUrl;
    }

    public void setChatRoomType(String chatRoomType) {
        this.chatRoomType = chatRoomType;
    }

    public void setChatRoomTypeId(int chatRoomTypeId) {
        this.chatRoomTypeId = chatRoomTypeId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFreeSeat(String freeSeat) {
        this.freeSeat = freeSeat;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOwnerMemberId(int ownerMemberId) {
        this.ownerMemberId = ownerMemberId;
    }

    public void setPeopleNumber(int peopleNumber) {
        this.peopleNumber = peopleNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeInt(chatRoomTypeId);
        dest.writeInt(ownerMemberId);
        dest.writeString(chatRoomImgUrl);
        dest.writeString(freeSeat);
        dest.writeString(createTime);
        dest.writeString(chatRoomType);
        dest.writeInt(peopleNumber);
    }
}
