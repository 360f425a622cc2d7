/*
 * Carries a record of six fields across an Android Parcel and back, so it can be passed in Intents
 * or Bundles. A Parcel stores no field names, so writeToParcel and createFromParcel must handle
 * the same fields in the same order and with the same types. Adding, removing or reordering a
 * field means changing both together.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

data class FansBrandBagDetailDto(
    var bagDefUuid: String,
    var canBug: Boolean,
    var limitLevel: Int,
    var realPrice: String,
    var sellingPrice: Float,
    var surplusBuyCount: Int
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FansBrandBagDetailDto> =
            object : Parcelable.Creator<FansBrandBagDetailDto> {
                // The non-null assertions on readString hold because both string fields have
                // non-null Kotlin types, so writeToParcel never writes a null for them.
                override fun createFromParcel(parcel: Parcel): FansBrandBagDetailDto =
                    FansBrandBagDetailDto(
                        bagDefUuid = parcel.readString()!!,
                        canBug = parcel.readInt() != 0,
                        limitLevel = parcel.readInt(),
                        realPrice = parcel.readString()!!,
                        sellingPrice = parcel.readFloat(),
                        surplusBuyCount = parcel.readInt()
                    )

                override fun newArray(size: Int): Array<FansBrandBagDetailDto?> =
                    arrayOfNulls(size)
            }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bagDefUuid)
        // The flag is stored as 1 or 0, and createFromParcel turns any non-zero int back into
        // true.
        parcel.writeInt(if (canBug) 1 else 0)
        parcel.writeInt(limitLevel)
        parcel.writeString(realPrice)
        parcel.writeFloat(sellingPrice)
        parcel.writeInt(surplusBuyCount)
    }
}
