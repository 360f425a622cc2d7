/*
 * One page of equipment: the content list plus page number, size and total count. Each ContentBean
 * describes an item with ids, name, expiry time, use, expiry and seen flags, image and display
 * style. getContent shields callers from a null list. ContentBean is Parcelable so single items
 * can pass between components, and its writeToParcel and Parcel constructor share an eight-value
 * layout.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class EquipmentListDataBean {

    public List<ContentBean> content;
    /**
     * number, size and totalElements are paging values kept as given; nothing here checks them
     * against the content list's size.
     */
    public int number;
    public int size;
    public int totalElements;


    /**
     * When content is null, each call returns a new empty ArrayList without storing it. Items
     * added to that list are lost and content stays null, so use setContent to attach a list.
     */
    public List<ContentBean> getContent() {
        if (content == null) {
            return new ArrayList<>();
        }
        return content;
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

    public static class ContentBean implements Parcelable {

        public int equipmentId;
        public String equipmentName;
        public long expireTime;
        public int useFlag;     // 使用状态
        public String imgUrl;
        public int willExpire;
        public int seenFlag;  // 查看状态
        public int showStyle;
        public int id;

        /**
         * Empty constructor for code that sets fields afterwards.
         */
        public ContentBean() {
        }

        // showStyle is not part of the parcel
        public ContentBean(Parcel in) {
            // Reads in writeToParcel's order: equipmentId, equipmentName, expireTime, useFlag,
            // imgUrl, willExpire, seenFlag, id. After a round trip showStyle is 0, so a receiver
            // that needs it must set it again.
            this.equipmentId = in.readInt();
            this.equipmentName = in.readString();
            this.expireTime = in.readLong();
            this.useFlag = in.readInt();
            this.imgUrl = in.readString();
            this.willExpire = in.readInt();
            this.seenFlag = in.readInt();
            this.id = in.readInt();
        }

        public int getEquipmentId() {
            return equipmentId;
        }

        public String getEquipmentName() {
            return equipmentName;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public int getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getSeenFlag() {
            return seenFlag;
        }

        public int getShowStyle() {
            return showStyle;
        }

        public int getUseFlag() {
            return useFlag;
        }

        public int getWillExpire() {
            return willExpire;
        }


        public void setEquipmentId(int equipmentId) {
            this.equipmentId = equipmentId;
        }

        public void setEquipmentName(String equipmentName) {
            this.equipmentName = equipmentName;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setSeenFlag(int seenFlag) {
            this.seenFlag = seenFlag;
        }

        public void setShowStyle(int showStyle) {
            this.showStyle = showStyle;
        }

        public void setUseFlag(int useFlag) {
            this.useFlag = useFlag;
        }

        public void setWillExpire(int willExpire) {
            this.willExpire = willExpire;
        }

        @Override
        public String toString() {
            return "ContentBean{" +
                    "equipmentId=" + equipmentId +
                    ", equipmentName='" + equipmentName + '\'' +
                    ", expireTime=" + expireTime +
                    ", useFlag=" + useFlag +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", willExpire=" + willExpire +
                    ", seenFlag=" + seenFlag +
                    ", id=" + id +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.equipmentId);
            dest.writeString(this.equipmentName);
            dest.writeLong(this.expireTime);
            dest.writeInt(this.useFlag);
            dest.writeString(this.imgUrl);
            dest.writeInt(this.willExpire);
            dest.writeInt(this.seenFlag);
            dest.writeInt(this.id);
        }

        /**
         * The framework uses this to rebuild items and typed arrays from a Parcel.
         */
        public static final Creator<ContentBean> CREATOR = new Creator<ContentBean>() {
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
}
