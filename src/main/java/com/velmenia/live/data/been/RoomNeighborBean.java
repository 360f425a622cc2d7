/*
 * Holds the lists of next and previous rooms around a room, as LiveListPageBean.LiveItemPageBean
 * entries, and passes them through Parcels. The constructor fills nextRoomInfo first and then
 * previousRoomInfo, matching the order writeToParcel writes them. The getters never return null;
 * when a field is null they return a new empty list.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RoomNeighborBean implements Parcelable {
    /**
     * Initialized at declaration so the constructor can readList into it directly.
     */
    public List<LiveListPageBean.LiveItemPageBean> nextRoomInfo = new ArrayList<>();
    public List<LiveListPageBean.LiveItemPageBean> previousRoomInfo;
    
    public RoomNeighborBean(Parcel in) {
        in.readList(nextRoomInfo,LiveListPageBean.LiveItemPageBean.class.getClassLoader());
        // previousRoomInfo has no initializer, so it must be created here before readList fills
        // it.
        previousRoomInfo = new ArrayList<>();
        in.readList(previousRoomInfo, LiveListPageBean.LiveItemPageBean.class.getClassLoader());
    }
    
    public List<LiveListPageBean.LiveItemPageBean> getNextRoomInfo() {
        // The fallback list is new on each call and is not stored. After setNextRoomInfo(null),
        // items added to the returned list are lost, so use the setter to attach a list.
        return nextRoomInfo != null ? nextRoomInfo : new ArrayList<>();
    }
    
    public List<LiveListPageBean.LiveItemPageBean> getPreviousRoomInfo() {
        return previousRoomInfo != null ? previousRoomInfo : new ArrayList<>();
    }
    
    public void setNextRoomInfo(List<LiveListPageBean.LiveItemPageBean> nextRoomInfo) {
        this.nextRoomInfo = nextRoomInfo;
    }
    
    public void setPreviousRoomInfo(List<LiveListPageBean.LiveItemPageBean> previousRoomInfo) {
        this.previousRoomInfo = previousRoomInfo;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element together with its type, so every entry must be a
        // Parcelable or another type that Parcel supports.
        dest.writeList(this.nextRoomInfo);
        dest.writeList(this.previousRoomInfo);
    }
    
    public static final Parcelable.Creator<RoomNeighborBean> CREATOR = new Parcelable.Creator<RoomNeighborBean>() {
        @Override
        public RoomNeighborBean createFromParcel(Parcel source) {
            return new RoomNeighborBean(source);
        }
        
        @Override
        public RoomNeighborBean[] newArray(int size) {
            return new RoomNeighborBean[size];
        }
    };
}
