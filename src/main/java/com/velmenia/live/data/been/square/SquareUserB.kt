/*
 * Holds one user's profile data and lets Android pass it between components inside a Parcel. The
 * secondary constructor reads the fields back in exactly the order writeToParcel writes them. Each
 * nullable Int travels as a 1/0 presence marker, followed by the value only when it is present.
 * The image list travels as a count followed by that many EditUserImageBean entries. CREATOR lets
 * Parcel code build single instances and arrays.
 */
package com.velmenia.live.data.been.square

import android.os.Parcel
import android.os.Parcelable
import com.velmenia.live.data.been.EditUserImageBean

/**
 *
 * @property gender Int?
 * @property headImages MutableList<EditUserImageBean>
 * @property location String?
 * @property phone String?
 * @property roomNo Int?
 * @property memberId Int?
 * @property memberLevel Int?
 * @property nickName String?
 * @property profilePicture String?
 * @property vipLevel Int?
 * @property rongCloudUserId String?
 * @constructor
 */
data class SquareUserB(
    val gender: Int?,
    var headImages: MutableList<EditUserImageBean> = mutableListOf(),
    val location: String?,
    val phone: String?,
    val roomNo: Int?,
    val memberId: Int?,
    val memberLevel: Int?,
    val nickName: String?,
    val profilePicture: String?,
    val vipLevel: Int?,
    val rongCloudUserId: String?
) : Parcelable {
    /**
     * Reads must mirror writeToParcel field by field: a null gender is read as a single 0, while
     * gender 2 is read as 1 and then 2. Reordering either side shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readInt().let { count ->
            ArrayList<EditUserImageBean>(count).apply {
                // When count is 0 the range 1..count is empty, so no images are read and the
                // result is an empty fresh ArrayList.
                for (loop in 1..count) add(EditUserImageBean.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        if (gender != null) {
            parcel.writeInt(1)
            parcel.writeInt(gender!!)
        } else {
            parcel.writeInt(0)
        }
        // The size goes ahead of the elements so the reading constructor knows how many images to
        // build.
        parcel.writeInt(headImages.size)
        // Each image writes its own fields in place with flags 0, whatever flags this call
        // received.
        headImages.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(location)
        parcel.writeString(phone)
        if (roomNo != null) {
            parcel.writeInt(1)
            parcel.writeInt(roomNo!!)
        } else {
            parcel.writeInt(0)
        }
        if (memberId != null) {
            parcel.writeInt(1)
            parcel.writeInt(memberId!!)
        } else {
            parcel.writeInt(0)
        }
        if (memberLevel != null) {
            parcel.writeInt(1)
            parcel.writeInt(memberLevel!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(nickName)
        parcel.writeString(profilePicture)
        if (vipLevel != null) {
            parcel.writeInt(1)
            parcel.writeInt(vipLevel!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(rongCloudUserId)
    }

    /**
     * Returning 0 declares that no special contents, such as file descriptors, are held.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SquareUserB> {
        override fun createFromParcel(parcel: Parcel): SquareUserB {
            return SquareUserB(parcel)
        }

        /**
         * The array comes back filled with nulls for the caller to populate.
         */
        override fun newArray(size: Int): Array<SquareUserB?> {
            return arrayOfNulls(size)
        }
    }
}
