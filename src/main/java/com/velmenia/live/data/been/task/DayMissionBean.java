/*
 * Carries a daily mission list and a gift flag between Android components as a Parcelable.
 * writeToParcel writes giftFlag as an int and then missionList. The Parcel constructor, used by
 * CREATOR, reads the int first and then fills a new ArrayList, so both sides must keep that order.
 * Mission entries and their gift details are nested Serializable classes, so each entry, along
 * with its giftDetail list, is stored in the parcel in serialized form. All classes here are plain
 * data holders whose accessors only read or assign fields.
 */
package com.velmenia.live.data.been.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DayMissionBean implements Parcelable{

    public int giftFlag;
    public List<MissionListBean> missionList;

    public int getGiftFlag() {
        return giftFlag;
    }

    public List<MissionListBean> getMissionList() {
        return missionList;
    }

    public void setGiftFlag(int giftFlag) {
        this.giftFlag = giftFlag;
    }

    public void setMissionList(List<MissionListBean> missionList) {
        this.missionList = missionList;
    }

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int must come first, because the constructor calls readInt before readList. If the
        // list were written first, readInt would pick up the list's size header. For example, a
        // list of 3 missions would come back as giftFlag 3, and the following reads would be
        // misaligned.
        dest.writeInt(this.giftFlag);
        dest.writeList(this.missionList);

    }

    /**
     * Leaves giftFlag at 0 and missionList null until they are set.
     */
    public DayMissionBean(){

    }

    /**
     * Mirrors writeToParcel: readInt fills giftFlag, then readList fills a new ArrayList.
     * MissionListBean's class loader lets the serialized entries resolve to this nested class.
     * missionList is always non-null when this constructor returns.
     */
    public DayMissionBean(Parcel in) {
        this.giftFlag = in.readInt();
        this.missionList = new ArrayList<MissionListBean>();
        in.readList(this.missionList, MissionListBean.class.getClassLoader());
    }

    /**
     * The Android framework looks up this field by the name CREATOR to rebuild instances, so it
     * must stay public, static, final and keep that name.
     */
    public static final Creator<DayMissionBean> CREATOR = new Creator<DayMissionBean>() {
        @Override
        public DayMissionBean createFromParcel(Parcel source) {
            return new DayMissionBean(source);
        }

        @Override
        public DayMissionBean[] newArray(int size) {
            return new DayMissionBean[size];
        }
    };

    /**
     * One mission entry. Because it is serialized as a whole, its giftDetail list is written along
     * with it, so GiftDetailBean must also stay Serializable or writing the parcel fails.
     */
    public static class MissionListBean implements Serializable {

        public int clickAction;
        public String buttonName;
        public String roomJumpOption;
        public String jumpOperation;
        public int missionRecordId;
        public String missionIdentify;
        public int missionSort;
        public int currentStep;
        public int missionFlag;
        public int missionStep;
        public String missionTitle;
        public int missionId;
        public int leftBroadcastCount;
        /**
         * Gift rewards for this mission. The list is null until set and is carried whole through
         * serialization.
         */
        public List<GiftDetailBean> giftDetail;

        public int getClickAction() {
            return clickAction;
        }

        public String getButtonName() {
            return buttonName;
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

        public String getMissionIdentify() {
            return missionIdentify;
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

        public int getMissionId() {
            return missionId;
        }

        public int getLeftBroadcastCount() {
            return leftBroadcastCount;
        }

        public List<GiftDetailBean> getGiftDetail() {
            return giftDetail;
        }

        public void setClickAction(int clickAction) {
            this.clickAction = clickAction;
        }

        public void setButtonName(String buttonName) {
            this.buttonName = buttonName;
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

        public void setMissionIdentify(String missionIdentify) {
            this.missionIdentify = missionIdentify;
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

        public void setMissionId(int missionId) {
            this.missionId = missionId;
        }

        public void setLeftBroadcastCount(int leftBroadcastCount) {
            this.leftBroadcastCount = leftBroadcastCount;
        }

        public void setGiftDetail(List<GiftDetailBean> giftDetail) {
            this.giftDetail = giftDetail;
        }

        /**
         * A gift name and count. It stays Serializable because it travels inside MissionListBean's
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
