/*
 * Carries a fan brand's level, intimacy and room fields across Android Parcel boundaries, together
 * with a UI-side isSelected flag that defaults to false. writeToParcel writes the fields in
 * constructor order, and CREATOR.createFromParcel reads them back in exactly that order. Adding,
 * removing or reordering a field means changing both sides together.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

data class FansBrandDto(
    var fbLevel: Int,
    var fbLevelValue: Int,
    var fbName: String,
    var fbStatus: Int,
    var fbUuid: String,
    var fcUuid: String,
    var intimacy: Int,
    var lastLevel: Int,
    var lastLevelValue: Int,
    var roomNo: Int,
    var isSelected: Boolean = false
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(fbLevel)
        parcel.writeInt(fbLevelValue)
        parcel.writeString(fbName)
        parcel.writeInt(fbStatus)
        parcel.writeString(fbUuid)
        parcel.writeString(fcUuid)
        parcel.writeInt(intimacy)
        parcel.writeInt(lastLevel)
        parcel.writeInt(lastLevelValue)
        parcel.writeInt(roomNo)
        // The Boolean is stored as an int, 1 or 0, and the reader below treats any nonzero value
        // as true.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<FansBrandDto> {
        override fun createFromParcel(parcel: Parcel): FansBrandDto {
            // Each !! throws NullPointerException if a null string was written at that position,
            // because the constructor only accepts non-null Strings.
            return FansBrandDto(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FansBrandDto?> {
            return arrayOfNulls(size)
        }
    }
}
