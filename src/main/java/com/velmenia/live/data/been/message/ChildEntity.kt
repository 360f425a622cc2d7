/*
 * Carries one nullable string across Android parcels: writeToParcel stores it as a single string,
 * and the private Creator, exposed through the static CREATOR field, rebuilds an instance by
 * reading that string back in the same position.
 */
package com.velmenia.live.data.been.message

import android.os.Parcel
import android.os.Parcelable

class ChildEntity constructor(val child: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(child)
    }

    companion object {
        private class Creator : Parcelable.Creator<ChildEntity> {
            override fun createFromParcel(source: Parcel): ChildEntity {
                return ChildEntity(source.readString())
            }

            override fun newArray(size: Int): Array<ChildEntity?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ChildEntity> = Creator()
    }

}
