/*
 * Holds an admin user's id, nickname, picture and identity code and lets Android pass it between
 * components as a Parcel. CREATOR rebuilds an instance through the private constructor, which must
 * read the fields in exactly the order writeToParcel writes them.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AdminUser(
    val id: Int? = null,
    val nickName: String? = null,
    val profilePicture: String? = null,
    val identity: Int? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdminUser> = object : Parcelable.Creator<AdminUser> {
            override fun createFromParcel(parcel: Parcel): AdminUser = AdminUser(parcel)
            override fun newArray(size: Int): Array<AdminUser?> = arrayOfNulls(size)
        }
    }

    // Nullable ints are stored as a presence flag followed by the value
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null
    )

    override fun describeContents(): Int = 0

    /**
     * Each nullable Int is written as 1 and then the value, or as a lone 0, so a null id takes one
     * int slot instead of two.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(nickName)
        parcel.writeString(profilePicture)
        if (identity != null) {
            parcel.writeInt(1)
            parcel.writeInt(identity)
        } else {
            parcel.writeInt(0)
        }
    }
}
