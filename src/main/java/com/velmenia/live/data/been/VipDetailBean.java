/*
 * Holds VIP detail data (badge name and URL, an id, two prices, a level and a list of privilege
 * entries) and lets it travel between Android components as a Parcelable. writeToParcel writes the
 * scalar fields and then the privilege entries into a Parcel, and the Parcel constructor reads
 * them back in the same order, handing each entry to PrivilegeListBean.CREATOR. The public fields
 * and the getter/setter pairs reach the same state, so either can be used to fill an instance.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class VipDetailBean implements Parcelable {
    public String badgeName;
    public String badgeUrl;
    public int id;
    public int nextPrice;
    public int onePrice;
    /**
     * May be null: writeTypedList writes a null list as a -1 length and createTypedArrayList turns
     * that back into null, so null survives a round trip.
     */
    public List<PrivilegeListBean> privilegeList;
    public int vipLevel;

    /**
     * Leaves both strings and the list null and every int at 0 until setters or direct field
     * writes fill them.
     */
    public VipDetailBean() {
    }

    public String getBadgeName() {
        return badgeName;
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public int getId() {
        return id;
    }

    public int getNextPrice() {
        return nextPrice;
    }

    public int getOnePrice() {
        return onePrice;
    }

    public List<PrivilegeListBean> getPrivilegeList() {
        return privilegeList;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public void setBadgeUrl(String badgeUrl) {
        this.badgeUrl = badgeUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNextPrice(int nextPrice) {
        this.nextPrice = nextPrice;
    }

    public void setOnePrice(int onePrice) {
        this.onePrice = onePrice;
    }

    public void setPrivilegeList(List<PrivilegeListBean> privilegeList) {
        this.privilegeList = privilegeList;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public String toString() {
        return "VipDetailBean{" +
                "badgeName='" + badgeName + '\'' +
                ", badgeUrl='" + badgeUrl + '\'' +
                ", id=" + id +
                ", nextPrice=" + nextPrice +
                ", onePrice=" + onePrice +
                ", privilegeList=" + privilegeList +
                '}';
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.badgeName);
        dest.writeString(this.badgeUrl);
        dest.writeInt(this.id);
        dest.writeInt(this.nextPrice);
        dest.writeInt(this.onePrice);
        dest.writeTypedList(this.privilegeList);
        dest.writeInt(this.vipLevel);
    }

    public VipDetailBean(Parcel in) {
        this.badgeName = in.readString();
        this.badgeUrl = in.readString();
        this.id = in.readInt();
        this.nextPrice = in.readInt();
        this.onePrice = in.readInt();
        // Each element is rebuilt through PrivilegeListBean.CREATOR, mirroring how writeTypedList
        // wrote it with the element's own writeToParcel.
        this.privilegeList = in.createTypedArrayList(PrivilegeListBean.CREATOR);
        this.vipLevel = in.readInt();
    }

    /**
     * Android finds this static field by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<VipDetailBean> CREATOR = new Creator<VipDetailBean>() {
        @Override
        public VipDetailBean createFromParcel(Parcel source) {
            return new VipDetailBean(source);
        }

        @Override
        public VipDetailBean[] newArray(int size) {
            return new VipDetailBean[size];
        }
    };

    /**
     * One privilege entry, parcelled as colourIf, previewUrl, sort; it is written and read only as
     * an element of the outer bean's typed list.
     */
    public static class PrivilegeListBean implements Parcelable {
        /**
         * 颜色标识
         */
        public int colourIf;
        /**
         * 特权图片
         */
        public String previewUrl;
        /**
         * 排序
         */
        public int sort;

        public PrivilegeListBean() {
        }

        public int getColourIf() {
            return colourIf;
        }

        public String getPreviewUrl() {
            return previewUrl;
        }

        public int getSort() {
            return sort;
        }

        public void setColourIf(int colourIf) {
            this.colourIf = colourIf;
        }

        public void setPreviewUrl(String previewUrl) {
            this.previewUrl = previewUrl;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here must mirror the Parcel constructor below: int, string, int.
            dest.writeInt(this.colourIf);
            dest.writeString(this.previewUrl);
            dest.writeInt(this.sort);
        }

        public PrivilegeListBean(Parcel in) {
            this.colourIf = in.readInt();
            this.previewUrl = in.readString();
            this.sort = in.readInt();
        }

        public static final Creator<PrivilegeListBean> CREATOR = new Creator<PrivilegeListBean>() {
            @Override
            public PrivilegeListBean createFromParcel(Parcel source) {
                return new PrivilegeListBean(source);
            }

            @Override
            public PrivilegeListBean[] newArray(int size) {
                return new PrivilegeListBean[size];
            }
        };
    }
}
