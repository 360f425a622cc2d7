/*
 * Holds one image's height, URL and width, and writes them to a Parcel in that order.
 */
package com.velmenia.live.data.been.dynamic

import android.os.Parcel
import android.os.Parcelable

data class NineImageBean(
    var height: Int = 0,
    var imgUrl: String? = null,
    var width: Int = 0
) : Parcelable {
    /**
     * Reads in write order. readString returns null for a string written as null, so no marker is
     * needed.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(height)
        parcel.writeString(imgUrl)
        parcel.writeInt(width)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static creator, which NearByBean calls directly.
     */
    companion object CREATOR : Parcelable.Creator<NineImageBean> {
        override fun createFromParcel(parcel: Parcel): NineImageBean {
            return NineImageBean(parcel)
        }

        override fun newArray(size: Int): Array<NineImageBean?> {
            return arrayOfNulls(size)
        }
    }
}
