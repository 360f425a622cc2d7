/*
 * Carries room-join data (an identity code, optional mounts display data and an optional task
 * object) between components through Android Parcels. The outer writeToParcel writes identity,
 * then a 1/0 presence flag followed by the mounts fields, then the task object. CREATOR reads them
 * back in that same order, so any change to one side must be mirrored in the other.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

/**
 * @property mountsDto 坐骑样式bean
 */
data class JoinRoomBean(
        var identity: Int = 0,
        var mountsDto: MountsDtoBean? = null,
        var taskDto:HostTaskExpDto? = null
) : Parcelable {
    data class MountsDtoBean(
            var nickName: String? = null,
            var headImg: String? = null,
            var headframeUrl: String? = null,
            var mountsId: Int = 0,
            var backgroundUrl:String?=null,
            var memberId: Int = 0,
            var vipLevel: Int = 0,
            var showStyle: Int = 0
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The order of these writes must match the read order in CREATOR exactly, since a Parcel
         * has no field names; the nullable strings may be written as null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(nickName)
            parcel.writeString(headImg)
            parcel.writeString(headframeUrl)
            parcel.writeInt(mountsId)
            parcel.writeString(backgroundUrl)
            parcel.writeInt(memberId)
            parcel.writeInt(vipLevel)
            parcel.writeInt(showStyle)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<MountsDtoBean> {
                override fun createFromParcel(parcel: Parcel): MountsDtoBean {
                    // Arguments are positional, so each read fills the constructor parameter in
                    // the same position as its matching write.
                    return MountsDtoBean(
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readInt(),
                            parcel.readString(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt())
                }

                override fun newArray(size: Int): Array<MountsDtoBean?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(identity)
        // A presence flag precedes the optional mounts data
        mountsDto?.let {
            parcel.writeInt(1)
            // The nested fields are written inline after the flag, so no class name is stored for
            // them.
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        // writeParcelable also handles a null taskDto, which readParcelable returns as null.
        parcel.writeParcelable(taskDto, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<JoinRoomBean> {
            override fun createFromParcel(parcel: Parcel): JoinRoomBean {
                return JoinRoomBean(
                        parcel.readInt(),
                        if (parcel.readInt() != 0) {
                            MountsDtoBean.CREATOR.createFromParcel(parcel)
                        } else {
                            null
                        },
                        parcel.readParcelable<HostTaskExpDto>(JoinRoomBean::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<JoinRoomBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
