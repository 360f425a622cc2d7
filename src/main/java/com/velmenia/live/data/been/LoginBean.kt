/*
 * Holds a signed-in user's account and session values and makes them Parcelable so they can cross
 * Android component boundaries inside a Parcel. writeToParcel writes every field in a fixed order,
 * and the nested Creator reads them back in that same order as positional constructor arguments.
 * The nested CountryBean is written inline inside the same parcel, preceded by a presence flag.
 * The two nullable non-string values, country and financeLevel, each carry such an int flag.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

/**
 * The Creator passes values positionally, so the constructor parameter order is part of the parcel
 * format.
 */
class LoginBean(
    var adminAccountIm: String? = null,
    var country: CountryBean? = null,
    var deviceLevel: Int = 0,
    var expire: Long = 0,
    var gender: Int = 0,
    var id: Int = 0,
    var memberLevel: Int = 0,
    var missionGiftFlag: Int = 0,
    var newComerMissionFlag: Int = 0,
    var nickName: String? = null,
    var phone: String? = null,
    var profilePicture: String? = null,
    var realNameStatus: Int = 0,
    var refreshToken: String? = null,
    var rongCloudToken: String? = null,
    var roomNo: Int = 0,
    var sign: String? = null,
    var signFlag: Int = 0,
    var superMember: Int = 0,
    var token: String? = null,
    var vipLevel: Int = 0,
    var financeLevel: Int? = 0
) : Parcelable {

    /**
     * Returns 0 because no file descriptors or other special objects are written.
     */
    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in Creator.createFromParcel exactly, so a new
     * field must be added at the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adminAccountIm)
        // Writes 1 followed by the country's own fields, or a lone 0 when country is null, so the
        // reader knows whether to consume them.
        country?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeInt(deviceLevel)
        parcel.writeLong(expire)
        parcel.writeInt(gender)
        parcel.writeInt(id)
        parcel.writeInt(memberLevel)
        parcel.writeInt(missionGiftFlag)
        parcel.writeInt(newComerMissionFlag)
        parcel.writeString(nickName)
        parcel.writeString(phone)
        parcel.writeString(profilePicture)
        parcel.writeInt(realNameStatus)
        parcel.writeString(refreshToken)
        parcel.writeString(rongCloudToken)
        parcel.writeInt(roomNo)
        parcel.writeString(sign)
        parcel.writeInt(signFlag)
        parcel.writeInt(superMember)
        parcel.writeString(token)
        parcel.writeInt(vipLevel)
        // writeInt cannot carry null, so a flag precedes the value: financeLevel 3 writes 1 then
        // 3, while null writes only 0.
        financeLevel?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    /**
     * Each read consumes the next value in the parcel, so argument order mirrors writeToParcel.
     */
    class Creator : Parcelable.Creator<LoginBean> {
        override fun createFromParcel(parcel: Parcel): LoginBean {
            return LoginBean(
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // Reached only on a nonzero flag; it consumes all of the country's fields
                    // before deviceLevel is read.
                    CountryBean.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
                parcel.readInt(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() != 0) {
                    // Read only when the preceding flag was nonzero; a zero flag yields null
                    // instead of the 0 default.
                    parcel.readInt()
                } else {
                    null
                }
            )
        }

        /**
         * Supplies an empty, all-null array sized for reading arrays of this type.
         */
        override fun newArray(size: Int): Array<LoginBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginBean> = Creator()
    }

    /**
     * Needs no presence flags of its own, because writeString accepts null and all of its ints are
     * non-null.
     */
    class CountryBean(
        var abbreviation: String? = null,
        var areaCode: String? = null,
        var continent: Int = 0,
        var countryImg: String? = null,
        var countryImgRectangular: String? = null,
        var deviation: Int = 0,
        var enName: String? = null,
        var id: Int = 0,
        var language: String? = null,
        var localCurrency: String? = null,
        var region: Int = 0,
        var remark: String? = null,
        var sort: Int = 0,
        var timeZone: Int = 0,
        var timeZoneMinute: Int = 0,
        var zhName: String? = null
    ) : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * This order must match the reads in the nested Creator, and the whole block sits inline
         * within the LoginBean parcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(abbreviation)
            parcel.writeString(areaCode)
            parcel.writeInt(continent)
            parcel.writeString(countryImg)
            parcel.writeString(countryImgRectangular)
            parcel.writeInt(deviation)
            parcel.writeString(enName)
            parcel.writeInt(id)
            parcel.writeString(language)
            parcel.writeString(localCurrency)
            parcel.writeInt(region)
            parcel.writeString(remark)
            parcel.writeInt(sort)
            parcel.writeInt(timeZone)
            parcel.writeInt(timeZoneMinute)
            parcel.writeString(zhName)
        }

        class Creator : Parcelable.Creator<CountryBean> {
            override fun createFromParcel(parcel: Parcel): CountryBean {
                // Reads the fields positionally in the exact order writeToParcel wrote them.
                return CountryBean(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<CountryBean?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            /**
             * Static field through which LoginBean's Creator and Android's unparcelling find this
             * creator.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<CountryBean> = Creator()
        }

    }
}
