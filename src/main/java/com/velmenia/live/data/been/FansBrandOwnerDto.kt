/*
 * Holds one fan-brand owner record as a mutable data class that Android can pass through a Parcel.
 * writeToParcel writes the fields in a fixed order, and createFromParcel reads them back in that
 * exact order, so the two must be changed together. Each nullable Int goes out as a presence flag
 * followed by its value only when non-null. Nullable Strings go straight through writeString and
 * readString.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

data class FansBrandOwnerDto(
	var fbLevel: Int = 0,
	var fbLevelValue: Int = 0,
	var fbName: String? = "",
	var fbStatus: Int? = 0,

	var fbUuid: String? = "",

	var fcUuid: String? = "",
	var gender: Int? = 0,
	var headframeUrl: String? = "",
	var intimacy: Int = 0,
	var memberLevel: Int? = 0,
	var nickName: String? = "",
	var ownerId: Int? = 0,
	var profilePicture: String? = "",

	var roomNo: Int = 0,
	var vipLevel: Int? = 0,
	var isSelected: Boolean = false
) : Parcelable {
	companion object CREATOR : Parcelable.Creator<FansBrandOwnerDto> {
		/**
		 * Each nullable Int is read as a flag and then an optional value. For example, a null
		 * fbStatus was written as a single 0, which maps back to null rather than to the default
		 * 0.
		 */
		override fun createFromParcel(parcel: Parcel): FansBrandOwnerDto {
			return FansBrandOwnerDto(
				parcel.readInt(),
				parcel.readInt(),
				parcel.readString(),
				if (parcel.readInt() != 0) parcel.readInt() else null,
				parcel.readString(),
				parcel.readString(),
				if (parcel.readInt() != 0) parcel.readInt() else null,
				parcel.readString(),
				parcel.readInt(),
				if (parcel.readInt() != 0) parcel.readInt() else null,
				parcel.readString(),
				if (parcel.readInt() != 0) parcel.readInt() else null,
				parcel.readString(),
				parcel.readInt(),
				if (parcel.readInt() != 0) parcel.readInt() else null,
				parcel.readInt() != 0
			)
		}

		/**
		 * Returns an all-null array that the Parcelable framework fills in.
		 */
		override fun newArray(size: Int): Array<FansBrandOwnerDto?> {
			return arrayOfNulls(size)
		}
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(fbLevel)
		parcel.writeInt(fbLevelValue)
		parcel.writeString(fbName)
		// Writes 1 and then the value, or only 0 when null, so the reader knows whether a second
		// int follows.
		fbStatus?.let {
			parcel.writeInt(1)
			parcel.writeInt(it)
		}?:kotlin.run {
			parcel.writeInt(0)
		}
		parcel.writeString(fbUuid)
		parcel.writeString(fcUuid)
		gender?.let {
			parcel.writeInt(1)
			parcel.writeInt(it)
		}?:kotlin.run {
			parcel.writeInt(0)
		}
		parcel.writeString(headframeUrl)
		parcel.writeInt(intimacy)
		memberLevel?.let {
			parcel.writeInt(1)
			parcel.writeInt(it)
		}?:kotlin.run {
			parcel.writeInt(0)
		}
		parcel.writeString(nickName)
		ownerId?.let {
			parcel.writeInt(1)
			parcel.writeInt(it)
		}?:kotlin.run {
			parcel.writeInt(0)
		}
		parcel.writeString(profilePicture)
		parcel.writeInt(roomNo)
		vipLevel?.let {
			parcel.writeInt(1)
			parcel.writeInt(it)
		}?:kotlin.run {
			parcel.writeInt(0)
		}
		// The Boolean is stored as the int 1 or 0 and is read back with the != 0 check.
		parcel.writeInt(if (isSelected) 1 else 0)
	}

	override fun describeContents(): Int {
		return 0
	}
}
