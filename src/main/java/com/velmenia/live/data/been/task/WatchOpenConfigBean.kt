/*
 * Holds two lists of mission configs, open and watch, and lets Android pass them between
 * components as a Parcel. At each level the list is written as a count followed by its records,
 * then the remaining fields. The Parcel constructors read the values back in exactly that order.
 * MissionConfig nests its Gift list the same way, so the three write and read pairs must stay in
 * step or every later read shifts.
 */
package com.velmenia.live.data.been.task

import android.os.Parcel
import android.os.Parcelable

/**
 * 开播/观众 的配置
 */
data class WatchOpenConfigBean(
    val openMissionConfigs: List<MissionConfig>,

    val watchMissionConfigs: List<MissionConfig>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { count ->
            ArrayList<MissionConfig>(count).apply {
                // Counts down from the stored size. For example, a stored 2 reads two
                // MissionConfig records, leaving the parcel at the watch list's count.
                var size = count
                while (size != 0) {
                    add(MissionConfig.CREATOR.createFromParcel(parcel))
                    --size
                }
            }
        },
        parcel.readInt().let { count ->
            ArrayList<MissionConfig>(count).apply {
                // Same loop for the watch list, whose count starts right after the last open-list
                // record.
                var size = count
                while (size != 0) {
                    add(MissionConfig.CREATOR.createFromParcel(parcel))
                    --size
                }
            }
        }
    ) {
    }

    /**
     * Writes the open list (size, then records) and then the watch list. Nested records get flags
     * 0 instead of the incoming flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(openMissionConfigs.size)
        openMissionConfigs.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(watchMissionConfigs.size)
        watchMissionConfigs.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * One mission's reward gifts and timing. Its parcel layout is the gift count, the gifts, the
     * identifier, missionMinute and singleMissionMin.
     */
    data class MissionConfig(
            val giftList: List<Gift>,

            val missionIdentify: String,

            val missionMinute: Int,

            val singleMissionMin: Int // 单次任务的时间
    ) : Parcelable {
        /**
         * Reads the gift list first, then the identifier and the two ints. A null identifier in
         * the parcel throws at the !! check.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt().let { size ->
                ArrayList<Gift>(size).apply {
                    var count = size
                    while (count != 0) {
                        add(Gift.CREATOR.createFromParcel(parcel))
                        --count
                    }
                }
            },
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt()
        ) {

        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(giftList.size)
            giftList.forEach {
                it.writeToParcel(parcel, 0)
            }
            parcel.writeString(missionIdentify)
            parcel.writeInt(missionMinute)
            parcel.writeInt(singleMissionMin)
        }

        /**
         * Used by the outer constructor to read each config in place from the shared parcel.
         */
        companion object CREATOR : Parcelable.Creator<MissionConfig> {
            override fun createFromParcel(parcel: Parcel): MissionConfig {
                return MissionConfig(parcel)
            }

            override fun newArray(size: Int): Array<MissionConfig?> {
                return arrayOfNulls(size)
            }
        }

        data class Gift(
                val giftImg: String,

                val giftName: String,

                val num: Int

        ) : Parcelable{
            /**
             * Both strings must be non-null in the parcel, or the !! check throws.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            ) {
            }

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(giftImg)
                parcel.writeString(giftName)
                parcel.writeInt(num)
            }

            companion object CREATOR : Parcelable.Creator<Gift> {
                override fun createFromParcel(parcel: Parcel): Gift {
                    return Gift(parcel)
                }

                override fun newArray(size: Int): Array<Gift?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The CREATOR field Android looks up to rebuild the bean from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<WatchOpenConfigBean> {
        override fun createFromParcel(parcel: Parcel): WatchOpenConfigBean {
            return WatchOpenConfigBean(parcel)
        }

        override fun newArray(size: Int): Array<WatchOpenConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
