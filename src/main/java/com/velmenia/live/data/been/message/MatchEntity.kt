/*
 * Parcels a time string and a url string; writeToParcel writes them in that order, and the private
 * Creator behind CREATOR reads them back in the same order.
 */
package com.velmenia.live.data.been.message

import android.os.Parcel
import android.os.Parcelable

class MatchEntity constructor(val time: String?, val url: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(time)
        dest.writeString(url)
    }

    companion object {
        private class Creator : Parcelable.Creator<MatchEntity> {
            override fun createFromParcel(source: Parcel): MatchEntity {
                // Arguments run left to right, so the first readString fills time and the second
                // fills url, matching the write order.
                return MatchEntity(source.readString(), source.readString())
            }

            override fun newArray(size: Int): Array<MatchEntity?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MatchEntity> = Creator()
    }

}
