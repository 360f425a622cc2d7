/*
 * Parcels a received-gift total together with an optional list of gift records. writeToParcel
 * writes the amount, then a 1/0 presence flag, then, when a list is present, its size and each
 * item. createFromParcel reads in the same order, so a null list comes back as null and an empty
 * list as an empty list.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

data class ReceivedGiftBean(var receiveGiftAmount: Int = 0,
                            var giftsReceivedList: List<ReceivedGiftListBean>? = null
                            ) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ReceivedGiftBean> {
        override fun createFromParcel(parcel: Parcel): ReceivedGiftBean {
            val receiveGiftAmount = parcel.readInt()
            // A non-zero marker means a list follows: its size, then its items
            val giftsReceivedList = if (parcel.readInt() != 0)
                ArrayList<ReceivedGiftListBean>().apply {
                    repeat(parcel.readInt()) {
                        this += ReceivedGiftListBean.CREATOR.createFromParcel(parcel)
                    }
                } else null
            return ReceivedGiftBean(receiveGiftAmount, giftsReceivedList)
        }

        override fun newArray(size: Int): Array<ReceivedGiftBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(receiveGiftAmount)
        // For example, a list of two items writes 1, 2, then both items, while a null list writes
        // only 0, so the reader skips the size.
        giftsReceivedList?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { item -> item.writeToParcel(dest, 0) }
        } ?: dest.writeInt(0)
    }
}
