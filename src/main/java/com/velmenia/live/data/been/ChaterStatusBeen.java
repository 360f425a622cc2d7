/*
 * Holds two int flags, blackFlag and followFlag, and parcels them as two ints with blackFlag
 * first. The no-argument constructor leaves both at zero.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class ChaterStatusBeen implements Parcelable{

    public static final Creator<ChaterStatusBeen> CREATOR = new Creator<ChaterStatusBeen>() {
        @Override
        public ChaterStatusBeen createFromParcel(Parcel in) {
            return new ChaterStatusBeen(in);
        }

        @Override
        public ChaterStatusBeen[] newArray(int size) {
            return new ChaterStatusBeen[size];
        }
    };

    public int blackFlag;
    public int followFlag;

    /**
     * Reads blackFlag then followFlag; since both are ints, reversing this order compiles and runs
     * but swaps the two flags.
     */
    public ChaterStatusBeen(Parcel in) {
        blackFlag = in.readInt();
        followFlag = in.readInt();
    }

    public ChaterStatusBeen() {

    }

    public int getBlackFlag() {
        return blackFlag;
    }

    public int getFollowFlag() {
        return followFlag;
    }

    public void setBlackFlag(int blackFlag) {
        this.blackFlag = blackFlag;
    }

    public void setFollowFlag(int followFlag) {
        this.followFlag = followFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(blackFlag);
        dest.writeInt(followFlag);
    }
}
