/*
 * Carries a fan club's counts, level, name, status, ids, update time and optional FansTopDto list
 * through an Android Parcel. writeToParcel and Creator.createFromParcel must handle the fields in
 * the same order. The nullable checkStatus and tops are each preceded by a 1/0 presence flag, so
 * the reader can tell null from a stored value.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

data class FansClubDto(
        var checkStatus: Int? = -1,
        var dailyWatchCount: Int,
        var fansCount: Int,
        var fbLevel: Int,
        var fbName: String,
        var fbStatus: Int,
        var fbUuid: String? = null,
        var fcUuid: String? = null,
        var lastUpdateTime: String,
        var tops: List< FansTopDto>? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FansClubDto> = Creator()
    }

    class Creator : Parcelable.Creator<FansClubDto> {
        override fun createFromParcel(parcel: Parcel): FansClubDto {
            // Reads in writeToParcel's order; e.g. the default checkStatus -1 arrives as 1 then
            // -1, while null arrives as a single 0.
            return FansClubDto(
                    checkStatus = parcel.run { if (readInt() != 0) readInt() else null },
                    dailyWatchCount = parcel.readInt(),
                    fansCount = parcel.readInt(),
                    fbLevel = parcel.readInt(),
                    fbName = parcel.readString(),
                    fbStatus = parcel.readInt(),
                    fbUuid = parcel.readString(),
                    fcUuid = parcel.readString(),
                    lastUpdateTime = parcel.readString(),
                    tops = parcel.run {
                        // A 0 flag means tops was null; otherwise the next int is the element
                        // count.
                        if (readInt() == 0) return@run null
                        val topsNotNull = arrayListOf<FansTopDto>()

                        repeat((0 until readInt()).count()) {
                            // Elements were written inline without a class name, so FansTopDto's
                            // own CREATOR is fetched by reflection to read each one.
                            @Suppress("UNCHECKED_CAST")
                            val creator = FansTopDto::class.java.getField("CREATOR").get(null) as Parcelable.Creator<FansTopDto>
                            topsNotNull.add(creator.createFromParcel(this)!!)
                        }
                        topsNotNull
                    }
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<FansClubDto>(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            checkStatus?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

            writeInt(dailyWatchCount)
            writeInt(fansCount)
            writeInt(fbLevel)
            writeString(fbName)
            writeInt(fbStatus)
            writeString(fbUuid)
            writeString(fcUuid)
            writeString(lastUpdateTime)
            // Writes flag 1, the size, then each element; two entries yield 1, 2, element,
            // element.
            tops?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach {
                    it.writeToParcel(this, 0)
                }
            } ?: writeInt(0)
        }
    }
}
