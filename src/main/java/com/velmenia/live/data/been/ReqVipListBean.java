/*
 * Describes one VIP tier (id, vipName and vipLevel) and moves it across Parcels. writeToParcel
 * writes int id, then string vipName, then int vipLevel, and the Parcel constructor reads them in
 * the same sequence.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Declared final, so it cannot be subclassed and CREATOR always produces exactly this type.
 */
public final class ReqVipListBean implements Parcelable {
	public int id;
	public String vipName;
	public int vipLevel;
	
	public int getId() {
		return id;
	}
	
	public int getVipLevel() {
		return vipLevel;
	}
	
	public String getVipName() {
		return vipName;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}
	
	public void setVipName(String vipName) {
		this.vipName = vipName;
	}
	
	/**
	 * Wraps vipName in single quotes, so a null name prints as 'null'.
	 */
	@Override
	public String toString() {
		return "ReqVipListBean{" +
				"id=" + id +
				", vipName='" + vipName + '\'' +
				", vipLevel=" + vipLevel +
				'}';
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.vipName);
		dest.writeInt(this.vipLevel);
	}
	
	public ReqVipListBean() {
	}
	
	/**
	 * The read order must mirror writeToParcel. Swapping vipName and vipLevel here would make
	 * readString consume the int slot.
	 */
	public ReqVipListBean(Parcel in) {
		this.id = in.readInt();
		this.vipName = in.readString();
		this.vipLevel = in.readInt();
	}
	
	public static final Parcelable.Creator<ReqVipListBean> CREATOR = new Parcelable.Creator<ReqVipListBean>() {
		@Override
		public ReqVipListBean createFromParcel(Parcel source) {
			return new ReqVipListBean(source);
		}
		
		@Override
		public ReqVipListBean[] newArray(int size) {
			return new ReqVipListBean[size];
		}
	};
}
