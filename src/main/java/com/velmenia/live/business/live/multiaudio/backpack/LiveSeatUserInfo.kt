/*
 * Parcelable record of a seat's occupant id, picture, seat index and selection state, built from
 * LiveSeatInfo through fromSeatInfo. writeToParcel and the Parcel constructor must use the same
 * order: a presence flag, then memberId when present, then picture, seat index and selected
 * written as 0 or 1.
 */
package com.velmenia.live.business.live.multiaudio.backpack

import android.os.Parcel
import android.os.Parcelable
import com.velmenia.live.data.been.live.multiaudio.LiveSeatInfo

data class LiveSeatUserInfo(
    val memberId: Int?,
    val profilePicture: String?,
    val seatIndex: Int,
    var selected: Boolean
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading flag marks whether memberId is present
        if (memberId != null) {
            parcel.writeInt(1)
            parcel.writeInt(memberId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(profilePicture)
        parcel.writeInt(seatIndex)
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LiveSeatUserInfo> {
        override fun createFromParcel(parcel: Parcel): LiveSeatUserInfo {
            return LiveSeatUserInfo(parcel)
        }

        override fun newArray(size: Int): Array<LiveSeatUserInfo?> {
            return arrayOfNulls(size)
        }

        /**
         * The seat's micIndex becomes seatIndex, and the caller supplies the selection state.
         */
        fun fromSeatInfo(data: LiveSeatInfo, selected: Boolean): LiveSeatUserInfo {
            return LiveSeatUserInfo(
                data.memberId,
                data.profilePicture,
                data.micIndex,
                selected,
            )
        }
    }
}
