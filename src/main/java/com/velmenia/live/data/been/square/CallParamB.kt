/*
 * Serialises a call's parameters into an Android Parcel and rebuilds them from one. Writer and
 * reader walk the fields in the same order, and each nullable non-string field gets an int flag
 * saying whether a value follows.
 */
package com.velmenia.live.data.been.square

import android.os.Parcel
import android.os.Parcelable

data class CallParamB(
    var id: Int?,
    var nickName: String?,
    var profilePicture: String?,
    var channel: String?,
    val topic: TopicMatchB?,
    var type: String?,
    var matchType: Int?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CallParamB> {
        override fun createFromParcel(parcel: Parcel): CallParamB {
            // Reads mirror the order used by writeToParcel; a 0 flag yields null without reading a
            // value, so the next read lands on the following field.
            return CallParamB(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) TopicMatchB.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<CallParamB?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For id = 7 the parcel gets 1 then 7; a null id writes only 0.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(nickName)
        parcel.writeString(profilePicture)
        parcel.writeString(channel)
        if (topic != null) {
            parcel.writeInt(1)
            // The topic is written inline, so its reader must consume exactly what this writes for
            // later fields to line up.
            topic.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(type)
        if (matchType != null) {
            parcel.writeInt(1)
            parcel.writeInt(matchType!!)
        } else {
            parcel.writeInt(0)
        }
    }
}
