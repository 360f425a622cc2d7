/*
 * Carries a newcomer mission list and two gift flags between Android components as a Parcelable.
 * writeToParcel writes dayGiftFlag, then newComerGiftFlag, then missionList. The Parcel
 * constructor behind CREATOR reads them in that same order and fills a new ArrayList for the list.
 * Mission entries and their gift details are nested Serializable classes stored in serialized
 * form. They resemble DayMissionBean's nested types but are separate classes with fewer fields, so
 * the two cannot be swapped for each other.
 */
package com.velmenia.live.data.been.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoviceMissionBean implements Parcelable{

    public int dayGiftFlag;
    public int newComerGiftFlag;
    public List<MissionListBean> missionList;

    public int getDayGiftFlag() {
        return dayGiftFlag;
    }

    public int getNewComerGiftFlag() {
        return newComerGiftFlag;
    }

    public List<MissionListBean> getMissionList() {
        return missionList;
    }

    public void setDayGiftFlag(int dayGiftFlag) {
        this.dayGiftFlag = dayGiftFlag;
    }

    public void setNewComerGiftFlag(int newComerGiftFlag) {
        this.newComerGiftFlag = newComerGiftFlag;
    }

    public void setMissionList(List<MissionListBean> missionList) {
        this.missionList = missionList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both flags are ints, so swapping their order here alone would not throw but would
        // exchange them on read. For example, dayGiftFlag 1 and newComerGiftFlag 0 written in
        // reverse would read back as 0 and 1. The list must still come last, after both ints.
        dest.writeInt(this.dayGiftFlag);
        dest.writeInt(this.newComerGiftFlag);
        dest.writeList(this.missionList);
    }

    /**
     * Leaves both flags at 0 and missionList null until they are set.
     */
    public NoviceMissionBean(){

    }

    /**
     * Reads the two ints in write order, then reads the list into a new ArrayList. Entries are
     * resolved with this class's nested MissionListBean class loader, so missionList is never null
     * after this constructor.
     */
    public NoviceMissionBean(Parcel in) {
        this.dayGiftFlag = in.readInt();
        this.newComerGiftFlag = in.readInt();
        this.missionList = new ArrayList<MissionListBean>();
        in.readList(this.missionList, MissionListBean.class.getClassLoader());
    }

    public static final Creator<NoviceMissionBean> CREATOR = new Creator<NoviceMissionBean>() {
        @Override
        public NoviceMissionBean createFromParcel(Parcel source) {
            return new NoviceMissionBean(source);
        }

        @Override
        public NoviceMissionBean[] newArray(int size) {
            return new NoviceMissionBean[size];
        }
    };

    /**
     * Mission entry. Unlike DayMissionBean.MissionListBean, it has no clickAction, buttonName,
     * missionIdentify or leftBroadcastCount fields.
     */
    public static class MissionListBean implements Serializable {

        public int missionId;
        public String roomJumpOption;
        public String jumpOperation;
        public int missionRecordId;
        public int missionSort;
        public int currentStep;
        public int missionFlag;
        public int missionStep;
        public String missionTitle;
        /**
         * Null until set. It is serialized with its parent, so each element must be Serializable.
         */
        public List<GiftDetailBean> giftDetail;

        public int getMissionId() {
            return missionId;
        }

        public String getRoomJumpOption() {
            return roomJumpOption;
        }

        public String getJumpOperation() {
            return jumpOperation;
        }

        public int getMissionRecordId() {
            return missionRecordId;
        }

        public int getMissionSort() {
            return missionSort;
        }

        public int getCurrentStep() {
            return currentStep;
        }

        public int getMissionFlag() {
            return missionFlag;
        }

        public int getMissionStep() {
            return missionStep;
        }

        public String getMissionTitle() {
            return missionTitle;
        }

        public List<GiftDetailBean> getGiftDetail() {
            return giftDetail;
        }

        public void setMissionId(int missionId) {
            this.missionId = missionId;
        }

        public void setRoomJumpOption(String roomJumpOption) {
            this.roomJumpOption = roomJumpOption;
        }

        public void setJumpOperation(String jumpOperation) {
            this.jumpOperation = jumpOperation;
        }

        public void setMissionRecordId(int missionRecordId) {
            this.missionRecordId = missionRecordId;
        }

        public void setMissionSort(int missionSort) {
            this.missionSort = missionSort;
        }

        public void setCurrentStep(int currentStep) {
            this.currentStep = currentStep;
        }

        public void setMissionFlag(int missionFlag) {
            this.missionFlag = missionFlag;
        }

        public void setMissionStep(int missionStep) {
            this.missionStep = missionStep;
        }

        public void setMissionTitle(String missionTitle) {
            this.missionTitle = missionTitle;
        }

        public void setGiftDetail(List<GiftDetailBean> giftDetail) {
            this.giftDetail = giftDetail;
        }

        /**
         * Stays Serializable because the whole giftDetail list is written inside its parent's
         * serialized form.
         */
        public static class GiftDetailBean implements Serializable {

            public int giftCount;
            public String giftName;

            public int getGiftCount() {
                return giftCount;
            }

            public String getGiftName() {
                return giftName;
            }

            public void setGiftCount(int giftCount) {
                this.giftCount = giftCount;
            }

            public void setGiftName(String giftName) {
                this.giftName = giftName;
            }
        }
    }
}
