/*
 * Parcelable reward entry of gift image, gift name and count, written to and read from a Parcel
 * field by field in one fixed order.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

data class RewardDto(var giftImg: String, var giftName: String, var num: Int) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(giftImg)
                parcel.writeString(giftName)
                parcel.writeInt(num)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<RewardDto> {
                override fun createFromParcel(parcel: Parcel): RewardDto {
                        // Both strings are forced non-null with !! to fit the non-null properties,
                        // so a null string in the parcel throws NullPointerException here.
                        return RewardDto(
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readInt())
                }

                override fun newArray(size: Int): Array<RewardDto?> {
                        return arrayOfNulls(size)
                }
        }
}
