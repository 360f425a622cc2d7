/*
 * Makes a third-party nickname and type pair Parcelable by writing the string and then the int,
 * and its Creator reads them back in the same order.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

data class UserBeanThirdPartInfo(var thirdNickName: String?=null, var thirdPartyType:Int=0): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thirdNickName)
        parcel.writeInt(thirdPartyType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserBeanThirdPartInfo> = Creator()
    }

    class Creator : Parcelable.Creator<UserBeanThirdPartInfo> {
        override fun newArray(size: Int): Array<UserBeanThirdPartInfo?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): UserBeanThirdPartInfo {
            // Must read in writeToParcel order: string first, then int.
            return UserBeanThirdPartInfo(parcel.readString(), parcel.readInt())
        }
    }
}
