/*
 * Parcels a daily sign-in result: a day count, an optional room described by LiveItemPageBean, two
 * message strings and a list of SignProfit rewards. writeToParcel emits the fields in a fixed
 * order, with a 1/0 flag before the optional room and a size prefix before the list, and the
 * CREATOR companion reads them back in exactly that order. SignProfit follows the same pattern for
 * its eight flat fields, which SignBean writes inline one after another.
 */
package com.velmenia.live.data.been.sign

import android.os.Parcel
import android.os.Parcelable

import com.velmenia.live.data.been.LiveListPageBean.LiveItemPageBean

data class SignBean(
    var continuationSignDays: Int = 0,
    var roomInfo: LiveItemPageBean?,
    var signSuccess: String? = null,
    var signSuccessMsg: String? = null,
    var memberSignProfitRspV2List: List<SignProfit>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(continuationSignDays)
        // Copying the var into a local lets the null check smart-cast it, because the property
        // itself could change between the check and its use.
        val roomInfo = this.roomInfo
        if (roomInfo != null) {
            parcel.writeInt(1)
            roomInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(signSuccess)
        parcel.writeString(signSuccessMsg)
        // The count goes first so the reader knows how many SignProfit records follow; an empty
        // list writes only 0.
        parcel.writeInt(memberSignProfitRspV2List.size)

        memberSignProfitRspV2List.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<SignBean> {
        override fun createFromParcel(parcel: Parcel): SignBean {
            val continuationSignDays = parcel.readInt()
            val roomInfo = if (parcel.readInt() != 0)
                // The room's fields are read straight from the same parcel, so this read must stay
                // between the flag and signSuccess.
                LiveItemPageBean.CREATOR.createFromParcel(parcel) as LiveItemPageBean
            else
                null
            val signSuccess = parcel.readString()
            val signSuccessMsg = parcel.readString()

            val size = parcel.readInt()
            // For size 2 this preallocates the list and calls createFromParcel twice, each call
            // consuming one SignProfit's eight fields.
            val memberSignProfitRspV2List = ArrayList<SignProfit>(size).apply {
                repeat(size) {
                    add(SignProfit.CREATOR.createFromParcel(parcel))
                }
            }
            return SignBean(
                continuationSignDays,
                roomInfo,
                signSuccess,
                signSuccessMsg,
                memberSignProfitRspV2List
            )
        }

        override fun newArray(size: Int): Array<SignBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 签到获得
     *
     * memberSignProfitRspV2List.giftCount	礼物数量
     * memberSignProfitRspV2List.giftExpiryDate	礼物过期时间
     * memberSignProfitRspV2List.giftExpiryDay	礼物有效时间(天)
     * memberSignProfitRspV2List.giftId 礼物id
     * memberSignProfitRspV2List.giftImg	礼物图片
     * memberSignProfitRspV2List.giftName	礼物名称
     * memberSignProfitRspV2List.giftType	礼物类型
     * memberSignProfitRspV2List.num	礼物次数
     */

    data class SignProfit(
        var giftCount: Int = 0,
        var giftExpiryDate: Long = 0,
        var giftExpiryDay: Int = 0,
        var giftId: Int = 0,
        var giftImg: String? = null,
        var giftName: String? = null,
        var giftType: Int = 0,
        var num: Int = 0,
    ): Parcelable {
        /**
         * Field order here must match the argument order in createFromParcel below, and
         * giftExpiryDate is the only long.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(giftCount)
            parcel.writeLong(giftExpiryDate)
            parcel.writeInt(giftExpiryDay)
            parcel.writeInt(giftId)
            parcel.writeString(giftImg)
            parcel.writeString(giftName)
            parcel.writeInt(giftType)
            parcel.writeInt(num)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SignProfit> {
            override fun createFromParcel(parcel: Parcel): SignProfit {
                return SignProfit(
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<SignProfit?> {
                return arrayOfNulls(size)
            }
        }
    }
}
