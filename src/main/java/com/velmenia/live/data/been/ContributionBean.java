/*
 * Holds one gift contribution record (giver and receiver member ids, nicknames and pictures, plus
 * the gift's id, name, price, count and amount) and moves it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor work as a pair: the constructor reads the
 * thirteen values back in exactly the order they were written. CREATOR is how the framework
 * reaches that constructor.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class ContributionBean implements Parcelable {

    public int id; //贡献Id
    public int giveMemberId;  //贡献者Id
    public String giveMemberNickName; //贡献者Name
    public String giveProfilePicture;  //贡献者头像
    public int receiveMemberId;  //被贡献者Id
    public String receiveMemberNickName; // 被贡献者Name
    public String receiveProfilePicture; //被贡献者头像
    public int giftId; //礼物Id
    public String giftName;  //礼物Name
    public long createTime;        // 创建时间
    public int totalNumber;    // 礼物总数
    public int giftPrice;
    public int giveAmount;

    public int getId() {
        return id;
    }

    public int getGiveAmount() {
        return giveAmount;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public int getGiveMemberId() {
        return giveMemberId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getReceiveMemberId() {
        return receiveMemberId;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiveMemberNickName() {
        return giveMemberNickName;
    }

    public String getGiveProfilePicture() {
        return giveProfilePicture;
    }

    public String getReceiveMemberNickName() {
        return receiveMemberNickName;
    }

    public String getReceiveProfilePicture() {
        return receiveProfilePicture;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftPrice(int giftPrice) {
        this.giftPrice = giftPrice;
    }

    public void setGiveAmount(int giveAmount) {
        this.giveAmount = giveAmount;
    }

    public void setGiveMemberId(int giveMemberId) {
        this.giveMemberId = giveMemberId;
    }

    public void setGiveMemberNickName(String giveMemberNickName) {
        this.giveMemberNickName = giveMemberNickName;
    }

    public void setGiveProfilePicture(String giveProfilePicture) {
        this.giveProfilePicture = giveProfilePicture;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReceiveMemberId(int receiveMemberId) {
        this.receiveMemberId = receiveMemberId;
    }

    public void setReceiveMemberNickName(String receiveMemberNickName) {
        this.receiveMemberNickName = receiveMemberNickName;
    }

    public void setReceiveProfilePicture(String receiveProfilePicture) {
        this.receiveProfilePicture = receiveProfilePicture;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    /**
     * Returns 0 because none of the written values are file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.giveMemberId);
        dest.writeString(this.giveMemberNickName);
        dest.writeString(this.giveProfilePicture);
        dest.writeInt(this.receiveMemberId);
        dest.writeString(this.receiveMemberNickName);
        dest.writeString(this.receiveProfilePicture);
        dest.writeInt(this.giftId);
        dest.writeInt(this.giftPrice);
        dest.writeString(this.giftName);
        dest.writeLong(this.createTime);
        dest.writeInt(this.totalNumber);
        dest.writeInt(this.giveAmount);
    }

    /**
     * Leaves ints at 0 and strings null, for code that fills the object through setters or the
     * public fields.
     */
    public ContributionBean() {
    }

    /**
     * Must read the same types in the same order as writeToParcel; reading a long where an int was
     * written would shift every following value.
     */
    public ContributionBean(Parcel in) {
        this.id = in.readInt();
        this.giveMemberId = in.readInt();
        this.giveMemberNickName = in.readString();
        this.giveProfilePicture = in.readString();
        this.receiveMemberId = in.readInt();
        this.receiveMemberNickName = in.readString();
        this.receiveProfilePicture = in.readString();
        this.giftId = in.readInt();
        this.giftPrice = in.readInt();
        this.giftName = in.readString();
        this.createTime = in.readLong();
        this.totalNumber = in.readInt();
        this.giveAmount = in.readInt();
    }

    /**
     * Parcelable requires a public static CREATOR. The framework calls createFromParcel to rebuild
     * one object and newArray to allocate a typed array when unparceling lists.
     */
    public static final Parcelable.Creator<ContributionBean> CREATOR = new Parcelable.Creator<ContributionBean>() {
        @Override
        public ContributionBean createFromParcel(Parcel source) {
            return new ContributionBean(source);
        }

        @Override
        public ContributionBean[] newArray(int size) {
            return new ContributionBean[size];
        }
    };
}
