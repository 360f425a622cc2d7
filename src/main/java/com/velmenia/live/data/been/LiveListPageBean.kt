/*
 * Parcels a paged list of live rooms so it can be passed between Android components. The outer
 * page writes a presence flag before each nullable field, then the list length, then each room
 * inline by calling the nested item's writeToParcel. The CREATOR reads everything back in the same
 * order. Each room writes its fields in a fixed sequence and ends with a flag plus an optional
 * FansClubDto, which uses its own parcel code. Any change to a field's order or type must be made
 * in both the write and read methods, or every later value is read from the wrong position.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

/**
 * content keeps null and empty apart: null is written as a single 0, an empty list as 1 followed
 * by a count of 0.
 */
data class LiveListPageBean(
        var content: List<LiveItemPageBean>? = null,
        var number: Int? = 0,
        var size: Int? = 0,
        var totalElements: Int = 0
) : Parcelable {

    /**
     * Example: two rooms, number 3, size null and totalElements 10 produce the ints 1, 2, then
     * both rooms, then 1, 3, 0, 10.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // The var property is copied to a local so Kotlin can smart-cast it to non-null inside the
        // branch.
        val mContent = content
        if (mContent != null) {
            parcel.writeInt(1)
            parcel.writeInt(mContent.size)
            mContent.forEach {
                // Items carry no flag of their own, so the reader depends on the count written
                // just before them to know where the list ends.
                it.writeToParcel(parcel,0)
            }
        }else{
            parcel.writeInt(0)
        }

        val mNumber = number
        if (mNumber != null){
            parcel.writeInt(1)
            parcel.writeInt(mNumber)
        }else{
            parcel.writeInt(0)
        }

        val mSize = size
        if (mSize != null){
            parcel.writeInt(1)
            parcel.writeInt(mSize)
        }else{
            parcel.writeInt(0)
        }

        // totalElements is non-nullable, so it is written bare with no flag, and the reader takes
        // exactly one int for it.
        parcel.writeInt(totalElements)
    }

    /**
     * Returns 0 because none of the fields hold file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's factory through a static field named CREATOR, which is why the
     * companion object carries that name.
     */
    companion object CREATOR : Parcelable.Creator<LiveListPageBean> {
        override fun createFromParcel(parcel: Parcel): LiveListPageBean {

            //从Parcel中读取数据
            var mContent: ArrayList<LiveItemPageBean>? = null
            // A 0 flag leaves mContent null. A 1 flag with a count of 0 yields an empty ArrayList
            // instead.
            if (parcel.readInt() != 0){
                val mLong = parcel.readInt()
                // The list is created with capacity equal to the stored count, so adding the items
                // does not resize it.
                mContent = ArrayList(mLong)
                var i: Int = mLong
                while (i != 0) {
                    // Each call consumes exactly the ints and strings that one item's
                    // writeToParcel produced, leaving the parcel positioned at the next item.
                    mContent.add(LiveItemPageBean.createFromParcel(parcel))
                    i--
                }
            }
            // The flag is read first and the value only when the flag is nonzero, matching the
            // one-int or two-int layout the writer used.
            val mNumber: Int? = if (parcel.readInt() != 0) parcel.readInt() else null
            val mSize: Int? = if (parcel.readInt() != 0) parcel.readInt() else null
            val mTotalElements = parcel.readInt()
            return LiveListPageBean(mContent,mNumber,mSize, mTotalElements)
        }
        /**
         * Gives the framework an empty typed array to fill when it unparcels arrays of pages.
         */
        override fun newArray(size: Int): Array<LiveListPageBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each room is parcelled field by field; its constructor order is the order createFromParcel
     * passes arguments in.
     */
    data class LiveItemPageBean(
            var roomId: Int = 0,
            var roomNo: Int = 0,
            var roomOwnerId: Int = 0,
            var roomOwnerNickName: String? = null,
            var roomOwnerProfilePicture: String? = "", // 头像
            var roomImageUrl: String = "", // 房间图片地址
            var roomName: String? = "",
            val roomType: Int = 0,
            val isCovert: Int = 0,
            val joinNumber: Int = 0,
            var peopleNumber: Int = 0,
            val popularity: Int = 0, // 房间人气
            val specialTagId: Int = 0, //特殊标签id(0:不显示，1：官方，2：：台主房)
            val isHotLabel: Int = 0, // 是否显示 火热标签（0否，1是）
            val isNewLabel: Int = 0, // 是否显示 盛惠标签（0否，1是）
            val countryImage:String? = null, // 国旗
            val introduction:String? = null, // 房间介绍
            val isInPk: Int = 0,//是否在PK中（0否，1是）
            var goldBeanNum: Int = 0,
            var isFollowMember: Int = 0, // 是否关注主播
            var followMemberNum: Int = 0, // 主播的粉丝数量
            var identity: Int = 0, //0访客,1普通用户未关注，2普通用户已关注,3管理员，4主播
            var isShutUp: Int = 0, //是否禁言(0:未被禁言，1：被禁言）
            var barrageFree: Int = 0, //普通用户弹幕是否免费（0不免费，1免费）
            var barragePrice: Int = 0, //普通用户发送弹幕的价格（单位：钻石）
            var fansBarrageFree: Int = 0, //粉丝发送弹幕是否免费（0不免费，1免费）
            var fansBarragePrice: Int = 0, //粉丝的粉丝发送弹幕的价格（单位：钻石）
            var diamondNum: Int = 0,
            val headframeUrl: String? = null, //头像框url
            var vipLevel: Int = 0, //贵族等级
            var fansClubDto: FansClubDto? = null,
    ) : Parcelable {

        // Writes 30 plain fields in declaration order, then the fans club flag. writeString
        // accepts null, so nullable strings need no separate flag here.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(roomId)
            parcel.writeInt(roomNo)
            parcel.writeInt(roomOwnerId)
            parcel.writeString(roomOwnerNickName)
            parcel.writeString(roomOwnerProfilePicture)
            parcel.writeString(roomImageUrl)
            parcel.writeString(roomName)
            parcel.writeInt(roomType)
            parcel.writeInt(isCovert)
            parcel.writeInt(joinNumber)
            parcel.writeInt(peopleNumber)
            parcel.writeInt(popularity)
            parcel.writeInt(specialTagId)
            parcel.writeInt(isHotLabel)
            parcel.writeInt(isNewLabel)
            parcel.writeString(countryImage)
            parcel.writeString(introduction)
            parcel.writeInt(isInPk)
            parcel.writeInt(goldBeanNum)
            parcel.writeInt(isFollowMember)
            parcel.writeInt(followMemberNum)
            parcel.writeInt(identity)
            parcel.writeInt(isShutUp)
            parcel.writeInt(barrageFree)
            parcel.writeInt(barragePrice)
            parcel.writeInt(fansBarrageFree)
            parcel.writeInt(fansBarragePrice)
            parcel.writeInt(diamondNum)
            parcel.writeString(headframeUrl)
            parcel.writeInt(vipLevel)

            // As in the page, the local copy enables the smart cast; 1 means a nested record
            // follows, 0 means nothing follows.
            val mFansClub = fansClubDto
            if (mFansClub != null){
                parcel.writeInt(1)
                mFansClub.writeToParcel(parcel,0)
            }else{
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<LiveItemPageBean> {
            override fun createFromParcel(parcel: Parcel): LiveItemPageBean {
                val mRoomId = parcel.readInt()
                val mRoomNo = parcel.readInt()
                val mRoomOwnerId = parcel.readInt()
                // Nullable strings keep a written null as null, so roomOwnerProfilePicture can
                // come back null even though its default is an empty string.
                val mRoomOwnerNickName = parcel.readString()
                val mRoomOwnerProfilePicture = parcel.readString()
                // roomImageUrl is a non-null String, so a null read from the parcel is replaced by
                // an empty string.
                val mRoomImageUrl = parcel.readString() ?: ""
                val mRoomName = parcel.readString()
                val mRoomType = parcel.readInt()
                val mIsCovert = parcel.readInt()
                val mJoinNumber = parcel.readInt()
                val mPeopleNumber = parcel.readInt()
                val mPopularity = parcel.readInt()
                val mSpecialTagId = parcel.readInt()
                val mIsHotLabel = parcel.readInt()
                val mIsNewLabel = parcel.readInt()
                val mCountryImage = parcel.readString()
                val mIntroduction = parcel.readString()
                val mIsInPk = parcel.readInt()
                val mGoldBeanNum = parcel.readInt()
                val mIsFollowMember = parcel.readInt()
                val mFollowMemberNum = parcel.readInt()
                val mIdentity = parcel.readInt()
                val mIsShutUp = parcel.readInt()
                val mBarrageFree = parcel.readInt()
                val mBarragePrice = parcel.readInt()
                val mFansBarrageFree = parcel.readInt()
                val mFansBarragePrice = parcel.readInt()
                val mDiamondNum = parcel.readInt()
                val mHeadframeUrl = parcel.readString()
                val mVipLevel = parcel.readInt()

                // When the flag is nonzero, the nested record is read through FansClubDto's
                // CREATOR. It must be read last because the writer appended it after vipLevel.
                val mFansClubDto: FansClubDto? =
                        if (parcel.readInt() != 0) {
                            FansClubDto.CREATOR.createFromParcel(parcel)
                        } else {
                            null
                        }

                // Arguments are positional, so this list must stay in constructor order. Swapping
                // two Int fields would compile but mix up their values.
                return LiveItemPageBean(
                        mRoomId,
                        mRoomNo,
                        mRoomOwnerId,
                        mRoomOwnerNickName,
                        mRoomOwnerProfilePicture,
                        mRoomImageUrl,
                        mRoomName,
                        mRoomType,
                        mIsCovert,
                        mJoinNumber,
                        mPeopleNumber,
                        mPopularity,
                        mSpecialTagId,
                        mIsHotLabel,
                        mIsNewLabel,
                        mCountryImage,
                        mIntroduction,
                        mIsInPk,
                        mGoldBeanNum,
                        mIsFollowMember,
                        mFollowMemberNum,
                        mIdentity,
                        mIsShutUp,
                        mBarrageFree,
                        mBarragePrice,
                        mFansBarrageFree,
                        mFansBarragePrice,
                        mDiamondNum,
                        mHeadframeUrl,
                        mVipLevel,
                        mFansClubDto
                )
            }
            /**
             * Same role as the page's newArray, for arrays of room items.
             */
            override fun newArray(size: Int): Array<LiveItemPageBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
