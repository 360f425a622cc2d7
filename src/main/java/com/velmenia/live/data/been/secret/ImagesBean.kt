/*
 * Parcels an optional content string and an optional integer id; the id uses a flag-then-value
 * encoding so null survives the round trip, and the private Creator behind CREATOR reads fields in
 * write order.
 */
package com.velmenia.live.data.been.secret

import android.os.Parcel
import android.os.Parcelable

data class ImagesBean(
        val content: String? = null,
        val id: Int? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        // presence flag, followed by the value when present
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private class Creator : Parcelable.Creator<ImagesBean> {
            override fun createFromParcel(source: Parcel): ImagesBean {
                // The flag decides whether a second int follows: for id = 7 the parcel holds 1
                // then 7, giving 7; for null it holds only 0, giving null.
                return ImagesBean(source.readString(), if (source.readInt() != 0) source.readInt() else null)
            }

            override fun newArray(size: Int): Array<ImagesBean?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ImagesBean> = Creator()
    }
}
