/*
 * Packs a snapshot of square status into a Parcel and rebuilds it from one. writeToParcel writes
 * each field in declaration order, and Creator.createFromParcel reads them back in that same
 * order. Nested RecoRoomB and TopicMatchB values are written and read through their own
 * writeToParcel and CREATOR. Any change to one side's order or layout must be mirrored on the
 * other, or every later field will be read misaligned.
 */
package com.velmenia.live.data.been.square

import android.os.Parcel
import android.os.Parcelable

data class SquareInfoP(
        val acceptMatch: Int?,
        val flagSign: Int?,
        val groupSurplusCount: Int?,
        val onlineCount: Int?,
        val recoRoomInfos: List<RecoRoomB>?,
        val topicMatch: TopicMatchB?,
        val unFillGender: Int?,
        val voiceMatch: TopicMatchB?,
        val voiceSurplusCount: Int?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable field is written as an int flag followed by its value: 1 then the value
        // when present, or a single 0 when null.
        if (acceptMatch != null) {
            parcel.writeInt(1)
            parcel.writeInt(acceptMatch)
        } else {
            parcel.writeInt(0)
        }
        if (flagSign != null) {
            parcel.writeInt(1)
            parcel.writeInt(flagSign)
        } else {
            parcel.writeInt(0)
        }
        if (groupSurplusCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(groupSurplusCount)
        } else {
            parcel.writeInt(0)
        }
        if (onlineCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(onlineCount)
        } else {
            parcel.writeInt(0)
        }
        // A present list is written as 1, then its size, then each room in order, so two rooms
        // give 1, 2, room, room.
        if (recoRoomInfos != null) {
            parcel.writeInt(1)
            parcel.writeInt(recoRoomInfos.size)
            recoRoomInfos.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // Nested objects write their fields inline here, so the reader must call
        // TopicMatchB.CREATOR at this same position.
        if (topicMatch != null) {
            parcel.writeInt(1)
            topicMatch.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (unFillGender != null) {
            parcel.writeInt(1)
            parcel.writeInt(unFillGender)
        } else {
            parcel.writeInt(0)
        }
        if (voiceMatch != null) {
            parcel.writeInt(1)
            voiceMatch.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (voiceSurplusCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(voiceSurplusCount)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * 0 tells Parcelable that no file descriptors or other special objects are included.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, where Android's Parcelable lookup expects
         * it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SquareInfoP> = Creator()
    }

    class Creator : Parcelable.Creator<SquareInfoP> {

        override fun createFromParcel(`in`: Parcel): SquareInfoP {


            // A 0 flag yields null without reading a value, which keeps the read position in line
            // with the writer.
            val acceptMatch :Int?=if(`in`.readInt() != 0)   `in`.readInt() else null

            val flagSign :Int?= if(`in`.readInt() != 0)  `in`.readInt() else null

            val groupSurplusCount:Int?= if(`in`.readInt() != 0)  `in`.readInt() else null

            val onlineCount:Int?= if(`in`.readInt() != 0) `in`.readInt() else null

            // The list is presized to the written count, and exactly that many rooms are read.
            val recoRoomInfos :ArrayList<RecoRoomB>? =if(`in`.readInt() != 0) {
                val size = `in`.readInt()
                ArrayList<RecoRoomB>(size).also { list ->
                    repeat(size){
                        list.add(RecoRoomB.CREATOR.createFromParcel(`in`))
                    }
                }
            } else null

            val topicMatch:TopicMatchB? =if(`in`.readInt() != 0) TopicMatchB.CREATOR.createFromParcel(`in`) else null

            val unFillGender:Int?= if( `in`.readInt() != 0) `in`.readInt()  else null


            val voiceMatch :TopicMatchB?= if(`in`.readInt() != 0) TopicMatchB.CREATOR.createFromParcel(`in`) else null

            val voiceSurplusCount:Int? =if( `in`.readInt() != 0)  `in`.readInt()   else null


            return SquareInfoP(acceptMatch, flagSign, groupSurplusCount, onlineCount, recoRoomInfos, topicMatch, unFillGender, voiceMatch, voiceSurplusCount)
        }

        override fun newArray(size: Int): Array<SquareInfoP?> {
            return arrayOfNulls(size)
        }
    }
}
