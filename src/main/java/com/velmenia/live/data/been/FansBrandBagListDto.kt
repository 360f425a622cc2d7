/*
 * Parcels a bag listing, made of an optional list of FansBrandBagDetailDto entries, an expiry
 * value and a renewal flag. writeToParcel writes a presence flag, then the list size, then each
 * entry through that entry's own writeToParcel, then the two scalars. createFromParcel reads the
 * same sequence and hands each entry to FansBrandBagDetailDto.CREATOR. Because the nested entries
 * share one Parcel stream, their field order has to stay in step as well.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

data class FansBrandBagListDto(
    var bagDef: MutableList<FansBrandBagDetailDto>? = null,
    var expireTime: Int,
    var mustRenew: Boolean
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FansBrandBagListDto> =
            object : Parcelable.Creator<FansBrandBagListDto> {
                override fun createFromParcel(parcel: Parcel): FansBrandBagListDto {
                    // A leading non-zero flag marks a present list, followed by its size and items
                    val bagList = if (parcel.readInt() != 0) {
                        // MutableList(n) runs the initializer n times in index order, so entries
                        // come back in the order they were written; a size of 3 consumes three
                        // consecutive detail records.
                        MutableList(parcel.readInt()) {
                            FansBrandBagDetailDto.CREATOR.createFromParcel(parcel)
                        }
                    } else null
                    return FansBrandBagListDto(
                        bagDef = bagList,
                        expireTime = parcel.readInt(),
                        mustRenew = parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<FansBrandBagListDto?> = arrayOfNulls(size)
            }
    }


    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes only a 0, with no size after it. An empty list writes a 1 followed by
        // a size of 0, so the two cases stay distinct after a round trip.
        if (bagDef != null) {
            parcel.writeInt(1)
            parcel.writeInt(bagDef!!.size)
            bagDef!!.forEach { dto ->
                dto.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(expireTime)
        parcel.writeInt(if (mustRenew) 1 else 0)
    }
}
