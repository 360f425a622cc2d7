/*
 * Holds one received-gift entry (count, image URL and total value as text) and makes it Parcelable
 * so it can be passed through an Intent or Bundle; writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

data class ReceivedGiftListBean(
        val amount: Int = 0,
        val giftImgUrl: String? = null,
        val totalValue: String? = null

) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(amount)
                parcel.writeString(giftImgUrl)
                parcel.writeString(totalValue)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<ReceivedGiftListBean> {
                override fun createFromParcel(
                        parcel: Parcel): ReceivedGiftListBean {
                        // Reads an int, then two strings, the same order writeToParcel wrote them;
                        // a string written as null reads back as null, which the nullable
                        // properties accept.
                        return ReceivedGiftListBean(
                                parcel.readInt(),
                                parcel.readString(),
                                parcel.readString())
                }

                override fun newArray(size: Int): Array<ReceivedGiftListBean?> {
                        return arrayOfNulls(size)
                }
        }
}
