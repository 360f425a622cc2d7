/*
 * Models a contribution summary: an int income, a list of gift records, and two long values,
 * meContribution and meRanking. Each gift record is a nested Content holding giver and receiver
 * ids, names, pictures and levels, the gift's id, name and price, several counts and a long
 * creation time. GiveInfos wraps a list of the same Content type with three int counters: number,
 * size and totalElements. All three types are Parcelable, and in each one the Parcel constructor
 * and writeToParcel must agree on field order and type. The outer class and GiveInfos encode their
 * lists differently, so the two list read calls are not interchangeable.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ContributeBean implements Parcelable {

    /**
     * Rebuilds outer instances through the Parcel constructor; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<ContributeBean> CREATOR = new Creator<ContributeBean>() {
        @Override
        public ContributeBean createFromParcel(Parcel in) {
            return new ContributeBean(in);
        }

        @Override
        public ContributeBean[] newArray(int size) {
            return new ContributeBean[size];
        }
    };
    /**
     * An int, whereas meContribution and meRanking are longs; the Parcel code writes and reads
     * this field with the int calls.
     */
    public int income;
    /**
     * Parceled with writeList and readArrayList, so a rebuilt list is an ArrayList holding Content
     * instances.
     */
    public List<Content> giveInfos;
    public long meContribution;
    public long meRanking;

    public List<Content> getGiveInfos() {
        return giveInfos;
    }

    public int getIncome() {
        return income;
    }

    public long getMeContribution() {
        return meContribution;
    }

    public long getMeRanking() {
        return meRanking;
    }

    public void setGiveInfos(List<Content> giveInfos) {
        this.giveInfos = giveInfos;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public void setMeContribution(long meContribution) {
        this.meContribution = meContribution;
    }

    public void setMeRanking(long meRanking) {
        this.meRanking = meRanking;
    }

    /**
     * Leaves income, meContribution and meRanking at zero and giveInfos null until setters or a
     * deserializer fill them.
     */
    public ContributeBean() {

    }

    /**
     * Reads income as an int first, then the list; writeToParcel writes the same two values in
     * that order.
     */
    public ContributeBean(Parcel in) {
        income = in.readInt();
        // matches the writeList call in writeToParcel
        giveInfos = in.readArrayList(Content.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeList stores the list length, or -1 for a null list, followed by each element as a
     * tagged value that records its class name, which for a Content leads to Content's own
     * writeToParcel. readArrayList reverses this and uses Content's class loader to find that
     * class. A null giveInfos therefore comes back null, and an empty one comes back as an empty
     * list.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(income);
        parcel.writeList(giveInfos);
    }

        /**
         * One gift record. It parcels eighteen values: the giver fields first, then the receiver
         * fields, then the gift id, price and name, then createTime, and finally five trailing
         * ints.
         */
        public static class Content implements Parcelable {

        /**
         * Used both when readArrayList in the outer class resolves a Content element and when
         * createTypedArrayList in GiveInfos rebuilds the list.
         */
        public static final Creator<Content> CREATOR = new Creator<Content>() {
            @Override
            public Content createFromParcel(Parcel in) {
                return new Content(in);
            }

            @Override
            public Content[] newArray(int size) {
                return new Content[size];
            }
        };
            public String headframeUrl;
            public int giveAmount;
            public int giveMemberId;
            public int vipLevel;
            public int id;
            public int giveMemberLevel;
            public int gender;
            public String giveMemberNickName;
            public String giveProfilePicture;
            public String receiveMemberNickName;
            public String receiveProfilePicture;
            public int giftId;
            public String giftName;
            public int receiveMemberId;
            public int receiveMemberLevel;
            public int identity;
            public int totalNumber;
            public int giftPrice;
            /**
             * A long, unlike the other numeric fields, so it is the one value here parceled with
             * writeLong and readLong.
             */
            public long createTime;
            public int isFollowMember;

            /**
             * Leaves numbers at zero and strings null for setters or a deserializer to fill.
             */
            public Content() {}

            /**
             * Reads eighteen values in writeToParcel's order. The five trailing ints, totalNumber,
             * giveAmount, isFollowMember, identity and gender, are matched purely by position, so
             * swapping two of those reads raises no error but exchanges their values; for example,
             * identity would receive the gender number.
             */
            public Content(Parcel in) {
                id = in.readInt();
                giveMemberId = in.readInt();
                giveMemberNickName = in.readString();
                giveProfilePicture = in.readString();
                giveMemberLevel = in.readInt();
                receiveMemberId = in.readInt();
                receiveMemberNickName = in.readString();
                receiveProfilePicture = in.readString();
                receiveMemberLevel = in.readInt();
                giftId = in.readInt();
                giftPrice = in.readInt();
                giftName = in.readString();
                createTime = in.readLong();
                totalNumber = in.readInt();
                giveAmount = in.readInt();
                isFollowMember = in.readInt();
                identity = in.readInt();
                gender = in.readInt();
            }

            public long getCreateTime() {
                return createTime;
            }

            public int getGender() {
                return gender;
            }

            public int getGiftId() {
                return giftId;
            }

            public String getGiftName() {
                return giftName;
            }

            public int getGiftPrice() {
                return giftPrice;
            }

            public int getGiveAmount() {
                return giveAmount;
            }

            public int getGiveMemberId() {
                return giveMemberId;
            }

            public int getGiveMemberLevel() {
                return giveMemberLevel;
            }

            public String getGiveMemberNickName() {
                return giveMemberNickName;
            }

            public String getGiveProfilePicture() {
                return giveProfilePicture;
            }

            public String getHeadframeUrl() {
                return headframeUrl;
            }

            public int getId() {
                return id;
            }

            public int getIdentity() {
                return identity;
            }

            public int getIsFollowMember() {
                return isFollowMember;
            }

            public int getReceiveMemberId() {
                return receiveMemberId;
            }

            public int getReceiveMemberLevel() {
                return receiveMemberLevel;
            }

            public String getReceiveMemberNickName() {
                return receiveMemberNickName;
            }

            public String getReceiveProfilePicture() {
                return receiveProfilePicture;
            }

            public int getTotalNumber() {
                return totalNumber;
            }

            public int getVipLevel() {
                return vipLevel;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setGender(int gender) {
                this.gender = gender;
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

            public void setGiveMemberLevel(int giveMemberLevel) {
                this.giveMemberLevel = giveMemberLevel;
            }

            public void setGiveMemberNickName(String giveMemberNickName) {
                this.giveMemberNickName = giveMemberNickName;
            }

            public void setGiveProfilePicture(String giveProfilePicture) {
                this.giveProfilePicture = giveProfilePicture;
            }

            public void setHeadframeUrl(String headframeUrl) {
                this.headframeUrl = headframeUrl;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIdentity(int identity) {
                this.identity = identity;
            }

            public void setIsFollowMember(int isFollowMember) {
                this.isFollowMember = isFollowMember;
            }

            public void setReceiveMemberId(int receiveMemberId) {
                this.receiveMemberId = receiveMemberId;
            }

            public void setReceiveMemberLevel(int receiveMemberLevel) {
                this.receiveMemberLevel = receiveMemberLevel;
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

            public void setVipLevel(int vipLevel) {
                this.vipLevel = vipLevel;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes the same eighteen values in the constructor's order; a new field has to be
             * added at the same position in both places.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeInt(giveMemberId);
                dest.writeString(giveMemberNickName);
                dest.writeString(giveProfilePicture);
                dest.writeInt(giveMemberLevel);
                dest.writeInt(receiveMemberId);
                dest.writeString(receiveMemberNickName);
                dest.writeString(receiveProfilePicture);
                dest.writeInt(receiveMemberLevel);
                dest.writeInt(giftId);
                dest.writeInt(giftPrice);
                dest.writeString(giftName);
                dest.writeLong(createTime);
                dest.writeInt(totalNumber);
                dest.writeInt(giveAmount);
                dest.writeInt(isFollowMember);
                dest.writeInt(identity);
                dest.writeInt(gender);
            }
        }


    /**
     * Wraps a list of Content records with the int counters number, size and totalElements. It
     * parcels the list with writeTypedList, which writes the count, or -1 for null, and then each
     * element behind a presence marker without any class name. The reader must therefore be
     * createTypedArrayList with Content.CREATOR rather than readArrayList.
     */
    public static class GiveInfos implements Parcelable {
        /**
         * A null element in this list is written as a zero marker and read back as null.
         */
        public List<ContributeBean.Content> content;
        public int number;
        public int totalElements;
        public int size;

        /**
         * Leaves the list null and the three counters at zero.
         */
        public GiveInfos() {}

        public List<ContributeBean.Content> getContent() {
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

        public void setContent(List<ContributeBean.Content> content) {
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
         * Reads the list, then number, size and totalElements, which is the parcel order even
         * though totalElements is declared before size; all three are ints, so reading them in
         * declaration order would swap size and totalElements without error.
         */
        public GiveInfos(Parcel in) {
            content = in.createTypedArrayList(ContributeBean.Content.CREATOR);
            number = in.readInt();
            size = in.readInt();
            totalElements = in.readInt();
        }
        /**
         * Static creator Android looks up when a GiveInfos is read back from a Parcel; it
         * delegates to the Parcel constructor.
         */
        public static final Creator<ContributeBean.GiveInfos> CREATOR = new Creator<ContributeBean.GiveInfos>() {
            @Override
            public ContributeBean.GiveInfos createFromParcel(Parcel in) {
                return new ContributeBean.GiveInfos(in);
            }

            @Override
            public ContributeBean.GiveInfos[] newArray(int size) {
                return new ContributeBean.GiveInfos[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the list, then number, size and totalElements; a GiveInfos with a null content
         * list is written with length -1 and comes back with content null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(content);
            dest.writeInt(number);
            dest.writeInt(size);
            dest.writeInt(totalElements);
        }
    }

}
