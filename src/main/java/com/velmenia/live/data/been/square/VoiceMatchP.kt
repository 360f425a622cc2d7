/*
 * Describes one voice match: channel and record ids, invite, follow and caller values, the matched
 * member and topic, and a status that can be changed after construction. Nullable Ints and nested
 * Parcelables go into the Parcel behind a 1/0 presence marker. Nested objects are written through
 * their own writeToParcel and rebuilt through their CREATOR, while strings are written directly.
 * The reading constructor must consume fields in exactly the write order, or every later field is
 * misread.
 */
package com.velmenia.live.data.been.square

import android.os.Parcel
import android.os.Parcelable
import com.velmenia.live.data.been.MemberDetailBean

/**
 *
 * @property channelUuid String?
 * @property invite Int?
 * @property isFollow Int?
 * @property matchMember MemberDetailBean?
 * @property mvUuid String?
 * @property status Int?
 * @property voiceMatch TopicMatchB?
 * @property isCallingParty Int?
 * @constructor
 */
data class VoiceMatchP(
    val channelUuid: String?,
    val invite: Int?,
    val isFollow: Int?,
    val matchMember: MemberDetailBean?,
    val mvUuid: String?,
    var status: Int?,
    val voiceMatch: TopicMatchB?,
    val isCallingParty:Int?
) : Parcelable {

    /**
     * For a nested object, marker 1 is followed directly by that object's own fields. For example,
     * a present matchMember is written as 1 and then MemberDetailBean's data, which
     * MemberDetailBean.CREATOR reads back from the same position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) MemberDetailBean.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) TopicMatchB.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readInt() else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(channelUuid)
        if (invite != null) {
            parcel.writeInt(1)
            parcel.writeInt(invite!!)
        } else parcel.writeInt(0)
        if (isFollow != null) {
            parcel.writeInt(1)
            parcel.writeInt(isFollow!!)
        } else parcel.writeInt(0)
        if (matchMember != null) {
            parcel.writeInt(1)
            // The nested member is written in place with flags 0, whatever flags this call
            // received.
            matchMember!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        parcel.writeString(mvUuid)
        // Because status is a var, the value parceled is whatever it holds at the moment of
        // writing.
        if (status != null) {
            parcel.writeInt(1)
            parcel.writeInt(status!!)
        } else parcel.writeInt(0)
        if (voiceMatch != null) {
            parcel.writeInt(1)
            voiceMatch!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        if (isCallingParty != null) {
            parcel.writeInt(1)
            parcel.writeInt(isCallingParty!!)
        } else parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VoiceMatchP> {
        override fun createFromParcel(parcel: Parcel): VoiceMatchP {
            return VoiceMatchP(parcel)
        }

        override fun newArray(size: Int): Array<VoiceMatchP?> {
            return arrayOfNulls(size)
        }

        /**
         * Three companion constants with values 0, 1 and 2, reachable without an instance.
         */
        const val STATE_SQUARE_MATCHING = 0
        const val STATE_SQUARE_MATCH_LOCKED = 1
        const val STATE_SQUARE_MATCHEND = 2
    }

}
