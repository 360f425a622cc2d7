/*
 * A user profile record that an Android Parcel can carry between components. writeToParcel writes
 * every constructor property in one fixed order, and CREATOR.createFromParcel reads them back in
 * that same order, passing them to the constructor by position. Each list is written as a count
 * followed by its elements. The nullable vipExpireTime is written as a presence flag, then the
 * value. Image and third-party entries are written by their own writeToParcel and read by their
 * own CREATOR. getPkAbility derives a yes/no answer from signFlag and memberLevel.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

/**
 * Every parameter has a default, so UserBean() gives an empty profile. Parameter order matters
 * because createFromParcel passes its values by position, not by name.
 */
data class UserBean(
        var id: Int = 0, var phone: String? = "", val areaCode: String? = "",
        var nickName: String? = "", var profilePicture: String? = null, var gender: Int = 0,
        var realNameStatus: Int = 0, var status: Int = 0, var birthday: String? = null,
        var memberDescribe: String? = null, var signFlag: String? = null,
        var roomNo: Int = 0, val voiceRoomNo: Int = 0, val roomId: Int = 0,
        var receivingGift: Int = 0, var giveGift: Int = 0, var fanNum: Int = 0,
        var followNum: Int = 0, var isFollowMember: Int = 0, var friendNum: Int = 0,
        var memberLevel: Int = 0, var financeLevel: Int = 0, var missionGiftFlag: Int = 0,
        var newComerMissionFlag: Int = 0, var identity: Int = 0, var labels: MutableList<Int> = ArrayList(),
        var headImages: MutableList<EditUserImageBean> = ArrayList(), var isShutUp: Int = 0,
        var applyId: Int = 0, var headImg: String? = null, var headframeUrl: String? = null,
        var mountsId: Int = 0, var backgroundUrl: String? = null, var memberId: Int = 0,
        var fbUuid: String? = null, var fbLevel: Int = 0, var fbName: String? = null,
        var vipExpireIf: Int = 0, var vipExpireTime: Long? = null, var vipLevel: Int = 0,
        var sevenDayFlag: String? = null, var superMember: Int = 0, var goldBalance: Int = 0,
        var thirdPartInfo: MutableList<UserBeanThirdPartInfo> = ArrayList(),
        var joinType: Int = 0,
        // 所在地
        var currentResidence: String? = null,
        var dataIntegrity: Int = 0,
        // 注册天数
        var registerDays: String? = null,
        // 未填写的index
        var unfilledIndex: ArrayList<Int> = ArrayList()
) : Parcelable {
    // Returning 0 means no special contents, such as file descriptors, are flagged for this
    // object.
    override fun describeContents(): Int {
        return 0
    }

    // The order of these writes is the wire format. Any field that is added, removed or moved here
    // must change in the same place in createFromParcel, or every later value will be read into
    // the wrong property.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(phone)
        parcel.writeString(areaCode)
        parcel.writeString(nickName)
        parcel.writeString(profilePicture)
        parcel.writeInt(gender)
        parcel.writeInt(realNameStatus)
        parcel.writeInt(status)
        parcel.writeString(birthday)
        parcel.writeString(memberDescribe)
        parcel.writeString(signFlag)
        parcel.writeInt(roomNo)
        parcel.writeInt(voiceRoomNo)
        parcel.writeInt(roomId)
        parcel.writeInt(receivingGift)
        parcel.writeInt(giveGift)
        parcel.writeInt(fanNum)
        parcel.writeInt(followNum)
        parcel.writeInt(isFollowMember)
        parcel.writeInt(friendNum)
        parcel.writeInt(memberLevel)
        parcel.writeInt(financeLevel)
        parcel.writeInt(missionGiftFlag)
        parcel.writeInt(newComerMissionFlag)
        parcel.writeInt(identity)
        // Writes the element count first so the reader knows how many ints follow. For example,
        // labels [3, 7] becomes 2, 3, 7, and an empty list becomes a single 0.
        parcel.writeInt(labels.size)
        labels.forEach { parcel.writeInt(it) }
        parcel.writeInt(headImages.size)
        // Each image is written inline with flags 0 and no null marker or type tag, so the reader
        // must rebuild each one with EditUserImageBean.CREATOR in the same position.
        headImages.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(isShutUp)
        parcel.writeInt(applyId)
        parcel.writeString(headImg)
        parcel.writeString(headframeUrl)
        parcel.writeInt(mountsId)
        parcel.writeString(backgroundUrl)
        parcel.writeInt(memberId)
        parcel.writeString(fbUuid)
        parcel.writeInt(fbLevel)
        parcel.writeString(fbName)
        parcel.writeInt(vipExpireIf)
        // The leading int marks whether a value follows. A null writes only 0, while 5000L writes
        // 1 and then 5000, so the reader takes the long only when the marker is non-zero.
        if(vipExpireTime != null) {
            parcel.writeInt(1)
            // The !! is needed because Kotlin cannot smart-cast a mutable var property after the
            // null check.
            parcel.writeLong(vipExpireTime!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(vipLevel)
        parcel.writeString(sevenDayFlag)
        parcel.writeInt(superMember)
        parcel.writeInt(goldBalance)
        // Uses the same count-then-items layout as headImages, with each entry written by
        // UserBeanThirdPartInfo.writeToParcel.
        parcel.writeInt(thirdPartInfo.size)
        thirdPartInfo.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(joinType)
        parcel.writeString(currentResidence)
        parcel.writeInt(dataIntegrity)
        parcel.writeString(registerDays)
        // Written last, so it must also be the last value read.
        parcel.writeInt(unfilledIndex.size)
        unfilledIndex.forEach { parcel.writeInt(it) }
    }

    companion object CREATOR : Parcelable.Creator<UserBean> {
        override fun createFromParcel(parcel: Parcel): UserBean {
            // Values are read in exactly the order writeToParcel wrote them. A string written as
            // null comes back as null from readString. For each list, the count is read first and
            // 1..count runs that many element reads. A count of 0 gives an empty range, so no
            // elements are read and the stream stays aligned.
            return UserBean(
                    parcel.readInt(), // id
                    parcel.readString(), // phone
                    parcel.readString(), // areaCode
                    parcel.readString(), // nickName
                    parcel.readString(), // profilePicture
                    parcel.readInt(), // gender
                    parcel.readInt(), // realNameStatus
                    parcel.readInt(), // status
                    parcel.readString(), // birthday
                    parcel.readString(), // memberDescribe
                    parcel.readString(), // signFlag
                    parcel.readInt(), // roomNo
                    parcel.readInt(), // voiceRoomNo
                    parcel.readInt(), // roomId
                    parcel.readInt(), // receivingGift
                    parcel.readInt(), // giveGift
                    parcel.readInt(), // fanNum
                    parcel.readInt(), // followNum
                    parcel.readInt(), // isFollowMember
                    parcel.readInt(), // friendNum
                    parcel.readInt(), // memberLevel
                    parcel.readInt(), // financeLevel
                    parcel.readInt(), // missionGiftFlag
                    parcel.readInt(), // newComerMissionFlag
                    parcel.readInt(), // identity
                    mutableListOf<Int>().apply { (1..parcel.readInt()).forEach { add(parcel.readInt()) } }, // labels
                    mutableListOf<EditUserImageBean>().apply { (1..parcel.readInt()).forEach { add(EditUserImageBean.CREATOR.createFromParcel(parcel)) } }, // headImages
                    parcel.readInt(), // isShutUp
                    parcel.readInt(), // applyId
                    parcel.readString(), // headImg
                    parcel.readString(), // headframeUrl
                    parcel.readInt(), // mountsId
                    parcel.readString(), // backgroundUrl
                    parcel.readInt(), // memberId
                    parcel.readString(), // fbUuid
                    parcel.readInt(), // fbLevel
                    parcel.readString(), // fbName
                    parcel.readInt(), // vipExpireIf
                    if(parcel.readInt() != 0) parcel.readLong() else null, // vipExpireTime
                    parcel.readInt(), // vipLevel
                    parcel.readString(), // sevenDayFlag
                    parcel.readInt(), // superMember
                    parcel.readInt(), // goldBalance
                    mutableListOf<UserBeanThirdPartInfo>().apply { (1..parcel.readInt()).forEach { add(UserBeanThirdPartInfo.CREATOR.createFromParcel(parcel)) } }, // thirdPartInfo
                    parcel.readInt(), // joinType
                    parcel.readString(), // currentResidence
                    parcel.readInt(), // dataIntegrity
                    parcel.readString(), // registerDays
                    arrayListOf<Int>().apply { (1..parcel.readInt()).forEach { add(parcel.readInt()) } } // unfilledIndex
                    )
        }

        /**
         * Gives the Parcel framework a null-filled array of the requested size when it unmarshals
         * UserBean arrays.
         */
        override fun newArray(size: Int): Array<UserBean?> {
            return arrayOfNulls(size)
        }
    }

    // Returns true when signFlag is exactly "1" or memberLevel is above 10. The comparison is
    // written "1" == signFlag so a null signFlag is simply not equal. For example, signFlag null
    // with memberLevel 11 gives true, while memberLevel 10 gives false unless signFlag is "1".
    fun getPkAbility(): Boolean {
        return "1" == signFlag || memberLevel > 10
    }
}
