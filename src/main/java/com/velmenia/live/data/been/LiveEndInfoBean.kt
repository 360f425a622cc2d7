/*
 * Carries the summary of an ended live session and makes it Parcelable by hand. writeToParcel
 * writes the fields in declaration order, and Creator.createFromParcel reads them back in that
 * same order, so the two must always change together. The nullable stopReason is written as a
 * presence flag followed by its value. CREATOR exposes the Creator to the Android Parcelable
 * mechanism.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

data class LiveEndInfoBean(
      var duration: String? = null,
      var incFollowNum: Int = 0,
      var income: Int = 0,
      var memberId: Int = 0,
      var nickName: String? = null,
      var profilePicture: String? = null,
      var propelNumber: Int = 0,
      var roomImage: String? = null,
      var roomName: String? = null,
      val stopReason: Int? = 0,
      val liveEndType: Int = 0,
      // 0 normal end, 1 sealed (set by the multi-audio room from its IM events)
      val status: Int = 0,
) : Parcelable {

      override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(duration)
            parcel.writeInt(incFollowNum)
            parcel.writeInt(income)
            parcel.writeInt(memberId)
            parcel.writeString(nickName)
            parcel.writeString(profilePicture)
            parcel.writeInt(propelNumber)
            parcel.writeString(roomImage)
            parcel.writeString(roomName)
            // Null is written as a single 0, and a present value as 1 followed by the value, so 3
            // becomes 1 then 3.
            stopReason?.let {
                  parcel.writeInt(1)
                  parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            parcel.writeInt(liveEndType)
            parcel.writeInt(status)
      }

      /**
       * Returns 0 because the contents hold no special objects such as file descriptors.
       */
      override fun describeContents(): Int {
            return 0
      }

      class Creator : Parcelable.Creator<LiveEndInfoBean> {
            override fun createFromParcel(parcel: Parcel): LiveEndInfoBean {
                  // The positional arguments must follow the write order exactly, because one
                  // mismatched read shifts every later field.
                  return LiveEndInfoBean(
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        // 先读是否存在的标记，再读值
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readInt(),
                        parcel.readInt()
                  )
            }

            override fun newArray(size: Int): Array<LiveEndInfoBean?> {
                  return arrayOfNulls(size)
            }
      }

      companion object {
            const val END_TYPE_CHANGE_TO_COVERT = 1
            // 主播变更房间类型
            const val END_TYPE_ROOM_TYPE_CHANGED_BY_BROADCASTER = 2

            @JvmField
            val CREATOR: Parcelable.Creator<LiveEndInfoBean> = Creator()
      }
}
