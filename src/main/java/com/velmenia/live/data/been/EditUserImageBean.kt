/*
 * Pairs an image id with an optional URL and makes it Parcelable. CREATOR rebuilds it through the
 * private constructor, which reads the long and then the string in the order writeToParcel writes
 * them.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class EditUserImageBean(
    var imageId: Long = 0,
    var headImageUrl: String? = null,
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EditUserImageBean> =
            object : Parcelable.Creator<EditUserImageBean> {
                override fun createFromParcel(source: Parcel): EditUserImageBean =
                    EditUserImageBean(source)

                override fun newArray(size: Int): Array<EditUserImageBean?> = arrayOfNulls(size)
            }
    }

    /**
     * A null headImageUrl comes back as null, since writeString and readString both accept null.
     */
    private constructor(source: Parcel) : this(
        source.readLong(),
        source.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(imageId)
        dest.writeString(headImageUrl)
    }
}
