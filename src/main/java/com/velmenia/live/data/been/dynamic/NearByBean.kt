/*
 * Carries one nearby user's profile, post text, images, distance and optional live room, and
 * flattens it to an Android Parcel and back. writeToParcel and the Parcel constructor must touch
 * the fields in the same order, since Parcel data has no field names. Nullable non-string values
 * get an int marker first: 1 for present, 0 for absent. CREATOR hands reading to the Parcel
 * constructor.
 */
package com.velmenia.live.data.been.dynamic

import android.os.Parcel
import android.os.Parcelable
import com.velmenia.live.data.been.LiveListPageBean

data class NearByBean(
    var id: Int = 0,
    var age: Int = 0,
    var distance: Float? = null,
    var dynamicContent: String? = null,
    var dynamicImgList: List<NineImageBean>? = null,
    var gender: Int = 0,
    var liveStatus: Int = 0,
    var nickName: String? = null,
    var profilePicture: String? = null,
    var roomInfo: LiveListPageBean.LiveItemPageBean? = null,
    var rongCloudId: String? = null,
    var birthday: String? = null
) : Parcelable {
    /**
     * A zero marker yields null without reading a value, so a null distance (written as just 0)
     * means the next read is dynamicContent.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() != 0) parcel.readFloat() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // Element count followed by the items, without per-item null markers
            val count = parcel.readInt()
            val list = ArrayList<NineImageBean>(count)
            // The items sit back to back, so each NineImageBean read must consume exactly what its
            // write produced.
            repeat(count) { list.add(NineImageBean.CREATOR.createFromParcel(parcel)) }
            list
        } else {
            null
        },
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            LiveListPageBean.LiveItemPageBean.CREATOR.createFromParcel(parcel) as LiveListPageBean.LiveItemPageBean
        } else {
            null
        },
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(age)
        // The elvis branch runs only for null, because the block for a present value returns Unit,
        // which is not null.
        distance?.let {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(dynamicContent)
        // Two images are written as 1, then 2, then both items in order.
        dynamicImgList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (item in it) item.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeInt(gender)
        parcel.writeInt(liveStatus)
        parcel.writeString(nickName)
        parcel.writeString(profilePicture)
        roomInfo?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(rongCloudId)
        parcel.writeString(birthday)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NearByBean> {
            override fun createFromParcel(parcel: Parcel): NearByBean {
                return NearByBean(parcel)
            }

            override fun newArray(size: Int): Array<NearByBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
