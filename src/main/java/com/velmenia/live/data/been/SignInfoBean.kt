/*
 * Holds a user's sign-in state (streak days, experience, reward text and two flags) and makes it
 * Parcelable so it can be passed through an Intent or Bundle. writeToParcel and
 * Creator.createFromParcel must handle the five fields in the same order, because a Parcel is read
 * back sequentially.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

data class SignInfoBean(
    var continuationSignDays: Int = 0,
    var experience: String? = null,
    var good: String? = null,
    var sevenDayFlag: Int = 0,
    var todaySignFlag: Int = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order here must match the read order in createFromParcel; a new field has to be added
     * to both at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(continuationSignDays)
        parcel.writeString(experience)
        parcel.writeString(good)
        parcel.writeInt(sevenDayFlag)
        parcel.writeInt(todaySignFlag)
    }

    class Creator : Parcelable.Creator<SignInfoBean> {
        override fun createFromParcel(parcel: Parcel): SignInfoBean {
            return SignInfoBean(
                continuationSignDays = parcel.readInt(),
                experience = parcel.readString(),
                good = parcel.readString(),
                sevenDayFlag = parcel.readInt(),
                todaySignFlag = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SignInfoBean?> {
            return arrayOfNulls<SignInfoBean?>(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<SignInfoBean> = Creator()
    }
}
