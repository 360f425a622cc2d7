/*
 * Carries a push payload across Parcels: a title, a code and an optional nested
 * LiveListPageBean.LiveItemPageBean. writeToParcel writes title, then code, then the nested item
 * via writeParcelable, and the Parcel constructor reads them in the same order.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class PushFireBaseData implements Parcelable {
	public String title;
	public String code;
	public LiveListPageBean.LiveItemPageBean liveItemPageBean;
	
	public String getCode() {
		return code;
	}
	
	public LiveListPageBean.LiveItemPageBean getLiveItemPageBean() {
		return liveItemPageBean;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setLiveItemPageBean(LiveListPageBean.LiveItemPageBean liveItemPageBean) {
		this.liveItemPageBean = liveItemPageBean;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Passes flags through to the nested item so it writes in the same context as this object.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.code);
		dest.writeParcelable(this.liveItemPageBean, flags);
	}
	
	public PushFireBaseData() {
	}
	
	/**
	 * Reads the nested item with its own class's class loader so the framework can find its
	 * CREATOR. A null item written by writeParcelable reads back as null.
	 */
	public PushFireBaseData(Parcel in) {
		this.title = in.readString();
		this.code = in.readString();
		this.liveItemPageBean = in.readParcelable(LiveListPageBean.LiveItemPageBean.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PushFireBaseData> CREATOR = new Parcelable.Creator<PushFireBaseData>() {
		@Override
		public PushFireBaseData createFromParcel(Parcel source) {
			return new PushFireBaseData(source);
		}
		
		@Override
		public PushFireBaseData[] newArray(int size) {
			return new PushFireBaseData[size];
		}
	};
}
