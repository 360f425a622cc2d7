/*
 * Carries one sign-in reward entry and flattens it into a Parcel field by field.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

data class MemberSignProfitDetail(var giftType: Int = 0,
									var giftCount: Int = 0,
									var giftImg: String = "",
									var signDay: Int = 0): Parcelable {

	override fun describeContents() = 0

	/**
	 * The order is fixed: createFromParcel reads int, int, string, int back in this same sequence,
	 * since a Parcel stores no field names.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeInt(giftType)
		dest.writeInt(giftCount)
		dest.writeString(giftImg)
		dest.writeInt(signDay)
	}

	companion object CREATOR : Parcelable.Creator<MemberSignProfitDetail> {
		override fun createFromParcel(parcel: Parcel) = MemberSignProfitDetail(parcel.readInt(),
				parcel.readInt(),
				parcel.readString()!!,
				parcel.readInt())

		override fun newArray(size: Int): Array<MemberSignProfitDetail?> {
			return arrayOfNulls(size)
		}
	}
}
