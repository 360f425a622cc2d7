/*
 * Carries a matched topic's content, title and id as three nullable strings. It parcels them in
 * that fixed order, and the constructor reads them back in the same order.
 */
package com.velmenia.live.data.been.square

import android.os.Parcel
import android.os.Parcelable

/**
 * 匹配话题实体类
 * @property topicContent String?
 * @property topicTitle String?
 * @property topicUuid String?
 * @constructor
 */
data class TopicMatchB(
    val topicContent: String?,
    val topicTitle : String?,
    val topicUuid : String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * The write order here must stay in step with the reading constructor. writeString accepts
     * null, and readString returns it as null, so no presence marker is needed.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(topicContent)
        parcel.writeString(topicTitle)
        parcel.writeString(topicUuid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TopicMatchB> {
        override fun createFromParcel(parcel: Parcel): TopicMatchB {
            return TopicMatchB(parcel)
        }

        override fun newArray(size: Int): Array<TopicMatchB?> {
            return arrayOfNulls(size)
        }
    }

}
