/*
 * Parcels a gift definition record. The seven required fields are written in declaration order.
 * The nullable recommend comes last, written as a presence flag followed by its value only when
 * that value is present. createFromParcel must read everything in exactly this order, or every
 * later field is misread.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

data class FansBrandDefDetailDto(
    var addTime: String,
    var defPrice: String,
    var dUuid: String,
    var giftId: Int,
    var giftImgUrl: String,
    var giftName: String,
    var giveAmount: Int,
    var recommend: Int? = 0
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FansBrandDefDetailDto> =
            object : Parcelable.Creator<FansBrandDefDetailDto> {
                // The readString assertions rely on every string field being a non-null Kotlin
                // type, so writeToParcel never puts a null string into the Parcel.
                override fun createFromParcel(parcel: Parcel) = FansBrandDefDetailDto(
                    addTime = parcel.readString()!!,
                    defPrice = parcel.readString()!!,
                    dUuid = parcel.readString()!!,
                    giftId = parcel.readInt(),
                    giftImgUrl = parcel.readString()!!,
                    giftName = parcel.readString()!!,
                    giveAmount = parcel.readInt(),
                    recommend = if (parcel.readInt() != 0) parcel.readInt() else null
                )

                override fun newArray(size: Int): Array<FansBrandDefDetailDto?> =
                    arrayOfNulls(size)
            }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addTime)
        parcel.writeString(defPrice)
        parcel.writeString(dUuid)
        parcel.writeInt(giftId)
        parcel.writeString(giftImgUrl)
        parcel.writeString(giftName)
        parcel.writeInt(giveAmount)

        // Writing the flag even when recommend is null keeps the reader aligned, because
        // createFromParcel always consumes that one int.
        if (recommend != null) {
            parcel.writeInt(1)
            parcel.writeInt(recommend!!)
        } else {
            parcel.writeInt(0)
        }
    }

}
