/*
 * One chat room category: an int id, a type text and a creation time string. It can be parceled;
 * writeToParcel writes id, typeValue and createTime, and the Parcel constructor, placed at the end
 * of the class, reads them in the same sequence.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatRoomTypeItemBean implements Parcelable {

    /**
     * Declared with the qualified Parcelable.Creator type, which is the same interface the other
     * beans reach through the inherited name Creator.
     */
    public static final Parcelable.Creator<ChatRoomTypeItemBean> CREATOR = new Parcelable.Creator<ChatRoomTypeItemBean>() {
        @Override
        public ChatRoomTypeItemBean createFromParcel(Parcel in) {
            return new ChatRoomTypeItemBean(in);
        }

        @Override
        public ChatRoomTypeItemBean[] newArray(int size) {
            return new ChatRoomTypeItemBean[size];
        }
    };
    public String createTime;
    public int id;
    public String typeValue;

    public ChatRoomTypeItemBean() {

    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(typeValue);
        dest.writeString(createTime);
    }

    /**
     * Must stay in step with writeToParcel above: id as an int, then the two strings.
     */
    public ChatRoomTypeItemBean(Parcel in) {
        id = in.readInt();
        typeValue = in.readString();
        createTime = in.readString();
    }
}
