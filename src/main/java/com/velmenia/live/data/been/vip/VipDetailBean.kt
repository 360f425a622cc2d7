/*
 * Holds VIP level details and carries them between Android components by writing every field to a
 * Parcel and reading them back in the same order. VipDetailBean writes its scalar fields, then an
 * optional list of PrivilegeListBean entries and an optional VipSubscriptionCfgRespDto. Each
 * nested type writes itself into the same Parcel through its own writeToParcel and is rebuilt
 * through its CREATOR. The Parcel's read position is the only state they share, so every
 * constructor must read fields in exactly the order its writeToParcel writes them.
 */
package com.velmenia.live.data.been.vip

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class VipDetailBean(
        var badgeName: String? = null,

        var badgeUrl: String? = null,

        var id: Int = 0,

        var nextPrice: Int = 0,

        var onePrice: Int = 0,

        var privilegeList: List<PrivilegeListBean>? = null,

        var vipLevel: Int = 0,

        var vipBuyMethod: Int = 0,

        // 自动续费信息
        var subscriptionConfigDto: VipSubscriptionCfgRespDto? = null) : Parcelable {

    /**
     * Rebuilds the bean from a Parcel filled by writeToParcel; arguments are evaluated left to
     * right, so each read takes the next value the writer produced.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            // list items are written without per-item null markers
            if (source.readInt() != 0) {
                // A present list arrives as marker 1, then the count, then each item; for example,
                // two privileges read as 1, 2, item, item.
                val size = source.readInt()
                ArrayList<PrivilegeListBean>(size).apply {
                    // Each item reads its own four fields through PrivilegeListBean's constructor,
                    // moving the shared read position forward.
                    repeat(size) { add(PrivilegeListBean.CREATOR.createFromParcel(source)) }
                }
            } else null,
            source.readInt(),
            source.readInt(),
            if (source.readInt() != 0) VipSubscriptionCfgRespDto.CREATOR.createFromParcel(source) else null
    )

    /**
     * Returns 0 because none of the fields are file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(badgeName)
        writeString(badgeUrl)
        writeInt(id)
        writeInt(nextPrice)
        writeInt(onePrice)
        // A null list writes only marker 0, while an empty list writes 1 then size 0, so null and
        // empty stay distinct after reading.
        if (privilegeList != null) {
            writeInt(1)
            writeInt(privilegeList!!.size)
            privilegeList!!.forEach {
                // Items carry no class name in the Parcel, so the reader must already know they
                // are PrivilegeListBean.
                it.writeToParcel(this, 0)
            }
        } else {
            writeInt(0)
        }
        writeInt(vipLevel)
        writeInt(vipBuyMethod)
        // Uses the same marker pattern as the list: 1 followed by the nested fields, or 0 alone,
        // matching the conditional read in the constructor.
        if (subscriptionConfigDto != null) {
            writeInt(1)
            subscriptionConfigDto!!.writeToParcel(this, 0)
        } else {
            writeInt(0)
        }
    }

    data class VipSubscriptionCfgRespDto(val money: Int = 0,
                                         val moneyUnit: String = "$",
                                         var periodType: Int = 0,
                                         var periodCount: Int = 0,
                                         var evaluateDay: Int = 0,
                                         var description: String = "",
                                         var emindInfo: String = "",
                                         var dayAverageMoney: BigDecimal = BigDecimal.ZERO,
                                         var subscriptionId: String = "",
                                         var remindInfo: String = "") : Parcelable {

        /**
         * Strings are read with !!, so this constructor expects the non-null values that
         * writeToParcel writes from the non-null fields.
         */
        constructor(source: Parcel) : this(
                source.readInt(),
                source.readString()!!,
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readSerializable() as BigDecimal,
                source.readString()!!,
                source.readString()!!
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(money)
            writeString(moneyUnit)
            writeInt(periodType)
            writeInt(periodCount)
            writeInt(evaluateDay)
            writeString(description)
            writeString(emindInfo)
            // BigDecimal has no Parcel primitive, so it goes through Java serialization and is
            // cast back to BigDecimal when read.
            writeSerializable(dayAverageMoney)
            writeString(subscriptionId)
            writeString(remindInfo)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VipSubscriptionCfgRespDto> = object : Parcelable.Creator<VipSubscriptionCfgRespDto> {
                override fun createFromParcel(source: Parcel): VipSubscriptionCfgRespDto = VipSubscriptionCfgRespDto(source)
                override fun newArray(size: Int): Array<VipSubscriptionCfgRespDto?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Written as int, string, int, string; the nullable strings round-trip as null.
     */
    data class PrivilegeListBean(var colourIf: Int = 0,
                                 var previewUrl: String? = null,
                                 var sort: Int = 0,
                                 var freeNumber: String? = null) : Parcelable {

        constructor(source: Parcel) : this(
                source.readInt(),
                source.readString(),
                source.readInt(),
                source.readString()
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(colourIf)
            writeString(previewUrl)
            writeInt(sort)
            writeString(freeNumber)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PrivilegeListBean> = object : Parcelable.Creator<PrivilegeListBean> {
                override fun createFromParcel(source: Parcel): PrivilegeListBean = PrivilegeListBean(source)
                override fun newArray(size: Int): Array<PrivilegeListBean?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VipDetailBean> = object : Parcelable.Creator<VipDetailBean> {
            override fun createFromParcel(source: Parcel): VipDetailBean = VipDetailBean(source)
            override fun newArray(size: Int): Array<VipDetailBean?> = arrayOfNulls(size)
        }
    }
}
