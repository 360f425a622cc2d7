/*
 * Holds a recommended room's owner and room identifiers, passes it through an Android Parcel, and
 * maps it to the live-list item model. The seven fields are written and read in one fixed order
 * with no presence flags, so each int always takes a slot and strings rely on Parcel's own null
 * handling.
 */
package com.velmenia.live.data.been.square

import android.os.Parcel
import android.os.Parcelable

import com.velmenia.live.data.been.LiveListPageBean

data class RecoRoomB(
    val ownerId: Int = 0,
    val ownerNickname: String?,
    val ownerRoomNo: Int = 0,
    val ruuid: String?,
    val roomOwnerProfilePicture: String,
    val roomType: String?,
    val roomId: Int
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecoRoomB> = object : Parcelable.Creator<RecoRoomB> {
            // If the parcel holds a null picture string, the !! on the fifth read throws a
            // NullPointerException, since that field is non-nullable.
            override fun createFromParcel(parcel: Parcel): RecoRoomB {
                return RecoRoomB(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<RecoRoomB?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Passes room id, room number, owner id, nickname and picture positionally; ruuid and
         * roomType are dropped.
         */
        fun covert(data: RecoRoomB): LiveListPageBean.LiveItemPageBean {
            return LiveListPageBean.LiveItemPageBean(
                data.roomId,
                data.ownerRoomNo,
                data.ownerId,
                data.ownerNickname,
                data.roomOwnerProfilePicture
            )
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ownerId)
        parcel.writeString(ownerNickname)
        parcel.writeInt(ownerRoomNo)
        parcel.writeString(ruuid)
        parcel.writeString(roomOwnerProfilePicture)
        parcel.writeString(roomType)
        parcel.writeInt(roomId)
    }
}
