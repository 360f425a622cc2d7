/*
 * Describes a reward game with a per-draw consumption value, a version number and a list of
 * rewards. Each reward has a position, count, id, name, price, type and image URL. The outer bean
 * is parcelled by hand. The reward entries are plain Serializable objects that Parcel.writeList
 * stores through Java serialization, so the entry class needs no Parcel code of its own.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameRewardBeen implements Parcelable {

    public int drawConsumption;
    public int version;
    public List<GameRewardNameInfoDtoBean> gameRewardNameInfoDto;

    public int getDrawConsumption() {
        return drawConsumption;
    }

    public void setDrawConsumption(int drawConsumption) {
        this.drawConsumption = drawConsumption;
    }

    public List<GameRewardNameInfoDtoBean> getGameRewardNameInfoDto() {
        // Returns the field as it is, so the result is null when the list was never set or
        // unparcelled.
        return gameRewardNameInfoDto;
    }

    public void setGameRewardNameInfoDto(List<GameRewardNameInfoDtoBean> gameRewardNameInfoDto) {
        this.gameRewardNameInfoDto = gameRewardNameInfoDto;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public GameRewardBeen() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.drawConsumption);
        dest.writeInt(this.version);
        // Each entry goes through writeValue, which serializes it because the entry class
        // implements Serializable rather than Parcelable.
        dest.writeList(this.gameRewardNameInfoDto);
    }

    public GameRewardBeen(Parcel in) {
        this.drawConsumption = in.readInt();
        this.version = in.readInt();
        // A new list is created before readList, which appends into it. After unparcelling the
        // field is therefore never null, even though the getter returns it unchanged.
        this.gameRewardNameInfoDto = new ArrayList<GameRewardNameInfoDtoBean>();
        in.readList(this.gameRewardNameInfoDto, GameRewardNameInfoDtoBean.class.getClassLoader());
    }

    public static final Creator<GameRewardBeen> CREATOR = new Creator<GameRewardBeen>() {
        @Override
        public GameRewardBeen createFromParcel(Parcel source) {
            return new GameRewardBeen(source);
        }

        @Override
        public GameRewardBeen[] newArray(int size) {
            return new GameRewardBeen[size];
        }
    };

    /**
     * One reward slot. Implementing Serializable is what lets writeList carry it inside the outer
     * Parcel. Its fields are plain data with no range checks.
     */
    public static class GameRewardNameInfoDtoBean implements Serializable {

        public int position;
        public int rewardCount;
        public int rewardId;
        public String rewardName;
        public int rewardPrice;
        public int rewardType;
        public String rewardurl;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getRewardCount() {
            return rewardCount;
        }

        public void setRewardCount(int rewardCount) {
            this.rewardCount = rewardCount;
        }

        public int getRewardId() {
            return rewardId;
        }

        public void setRewardId(int rewardId) {
            this.rewardId = rewardId;
        }

        public String getRewardName() {
            return rewardName;
        }

        public void setRewardName(String rewardName) {
            this.rewardName = rewardName;
        }

        public int getRewardPrice() {
            return rewardPrice;
        }

        public void setRewardPrice(int rewardPrice) {
            this.rewardPrice = rewardPrice;
        }

        public int getRewardType() {
            return rewardType;
        }

        public void setRewardType(int rewardType) {
            this.rewardType = rewardType;
        }

        public String getRewardurl() {
            return rewardurl;
        }

        public void setRewardurl(String rewardurl) {
            this.rewardurl = rewardurl;
        }
    }


}
