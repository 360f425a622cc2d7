/*
 * Holds a member's profile, live-room, wallet and unlock counters, and lets Android carry it
 * between components as a Parcelable. writeToParcel writes every constructor property in
 * declaration order, and Creator.createFromParcel reads them back in that same order straight into
 * the positional constructor, so both lists must stay in step. A nullable Int, object or list is
 * written behind a 1/0 presence marker. A non-null list is written as a count followed by its
 * elements. Android finds the reader through the static CREATOR field.
 */
package com.velmenia.live.data.been

import android.os.Parcel
import android.os.Parcelable

/**
 * blackU2t and memberId have no default, so every construction, including the one in
 * createFromParcel, must pass them.
 */
data class MemberDetailBean(

		var id: Int = 0,

		var nickName: String? = null,

		var country: String? = null,

		var profilePicture: String? = null,


		var headframeUrl: String? = null,

		var gender: Int = 0,

		var roomNo: String? = null,

		/**
		 * 直播间ID
		 */
		var voiceRoomNo: Int? = null,

		/**
		 * 	个人简介
		 */
		var memberDescribe: String? = null,

		/**
		 * 	融云ID
		 */
		var rongCloudUserId: String? = null,

		/**
		 * 	关注数
		 */
		var followNum: Int = 0,

		/**
		 * 	粉丝数
		 */
		var fanNum: Int = 0,

		/**
		 * 	是否关注该用户: 是/否
		 */
		var isFollowMember: Int = 0,

		/**
		 * 	是否拉黑对方: 是/否
		 */
		val blackU2t: Int,

		/**
		 * 	是否拉黑自己: 是/否
		 */
		var blackT2u: Int = 0,

		/**
		 * 	直播间状态: 0-直播，1-不在直播
		 */
		var liveStatus: Int = 1,


		var roomInfo: LiveListPageBean.LiveItemPageBean? = null,
		/**
		 * VIP等级
		 */
		var vipLevel: Int = 0,

		/**
		 * 钻石数量
		 */
		var diamondNum: Double = 0.toDouble(),

		/**
		 * 金豆数量
		 */
		var goldBeanNum: Int = 0,

		/**
		 * 身份 1：普通 2：模特(mode) 3：主播(anchor) 4：主播+模特
		 */
		var identity: Int = 0,
		/**
		 * 会员等级
		 */
		var memberLevel: Int = 0,

		/**
		 * 	是否被禁言: 无禁言/有禁言
		 */
		var isShutUp: Int = 0,
		/**
		 * 标签
		 */
		var labels: List<Int>? = null,

		/**
		 * 	电话号码
		 */
		var phone: String? = null,

		/**
		 * 七日选美标识（1-头像；2-画廊；3-私信；4-结束）
		 */
		var sevenDayFlag: String? = null,
		/**
		 * 	生日
		 */
		var birthday: String? = null,

		/**
		 * 	当前所在地
		 */
		var currentResidence: String? = null,

		/**
		 * 	数据完善度
		 */
		var dataIntegrity: Int = 0,
		/**
		 * 	头像集合
		 */
		var headImages: List<EditUserImageBean> = ArrayList(),

		/**
		 * 	注册天数
		 */
		var registerDays: String? = null,

		var unfilledIndex: ArrayList<Int> = ArrayList(),
// ----------短视频相关----------
		/**
		 * 	会员id
		 */
		var memberId: Int?,

		/**
		 * 	收礼物
		 */
		var giftsReceivedDto: ReceivedGiftBean? = null,

		/**
		 * 	免费设置私密图片数量
		 */
		var freePrivateImageNumber: Int = 0,

		/**
		 * 	免费发私密视频
		 */
		var freePrivateVideoNumber: Int = 0,

		/**
		 * 	免费查看社交账号次数
		 */
		var freeSocialAccount: Int = 0,
		/**
		 * 	解锁过的图片
		 */
		var unlockPrivateImage: Int = 0,

		/**
		 * 	解锁过的视频
		 */
		var unlockPrivateVideo: Int = 0,

		/**
		 * 	解锁过的社交账号
		 */
		var unlockSocialAccount: Int = 0,

		var privateImageNum: Int = 0,

		var socialAccountFlag: Int = 0,
		var financeLevel: Int = 0


) : Parcelable {

	/**
	 * Each write here must have a matching read at the same position in createFromParcel, or every
	 * later field is read from the wrong bytes.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(id)
		parcel.writeString(nickName)
		parcel.writeString(country)
		parcel.writeString(profilePicture)
		parcel.writeString(headframeUrl)
		parcel.writeInt(gender)
		parcel.writeString(roomNo)
		// The marker lets the reader tell null from a value: null writes only 0, while 42 writes 1
		// then 42.
		voiceRoomNo?.let {
			parcel.writeInt(1)
			parcel.writeInt(it)
		} ?: let {
			parcel.writeInt(0)
		}
		parcel.writeString(memberDescribe)
		parcel.writeString(rongCloudUserId)
		parcel.writeInt(followNum)
		parcel.writeInt(fanNum)
		parcel.writeInt(isFollowMember)
		parcel.writeInt(blackU2t)
		parcel.writeInt(blackT2u)
		parcel.writeInt(liveStatus)
		// The nested room bean is written inline after its marker and read back with
		// LiveItemPageBean.CREATOR.
		roomInfo?.let {
			parcel.writeInt(1)
			it.writeToParcel(parcel, 0)
		} ?: let {
			parcel.writeInt(0)
		}
		parcel.writeInt(vipLevel)
		parcel.writeDouble(diamondNum)
		parcel.writeInt(goldBeanNum)
		parcel.writeInt(identity)
		parcel.writeInt(memberLevel)
		parcel.writeInt(isShutUp)
		// Writes a marker, the size, then each element. For example, [3, 5] writes 1, 2, 3, 5 and
		// null writes 0. An empty list writes 1, 0 and comes back as an empty list, not null.
		labels?.let {
			parcel.writeInt(1)
			parcel.writeInt(it.size)
			it.forEach { it1 -> parcel.writeInt(it1) }
		} ?: let {
			parcel.writeInt(0)
		}
		parcel.writeString(phone)
		parcel.writeString(sevenDayFlag)
		parcel.writeString(birthday)
		parcel.writeString(currentResidence)
		parcel.writeInt(dataIntegrity)
		// headImages cannot be null, so it has no marker: only the count and then each image's own
		// parcel data.
		parcel.writeInt(headImages.size)
		headImages.forEach { it.writeToParcel(parcel, 0) }
		parcel.writeString(registerDays)
		parcel.writeInt(unfilledIndex.size)
		unfilledIndex.forEach { parcel.writeInt(it) }
		memberId?.let {
			parcel.writeInt(1)
			parcel.writeInt(it)
		} ?: let {
			parcel.writeInt(0)
		}
		giftsReceivedDto?.let {
			parcel.writeInt(1)
			it.writeToParcel(parcel, 0)
		} ?: let {
			parcel.writeInt(0)
		}
		parcel.writeInt(freePrivateImageNumber)
		parcel.writeInt(freePrivateVideoNumber)
		parcel.writeInt(freeSocialAccount)
		parcel.writeInt(unlockPrivateImage)
		parcel.writeInt(unlockPrivateVideo)
		parcel.writeInt(unlockSocialAccount)
		parcel.writeInt(privateImageNum)
		parcel.writeInt(socialAccountFlag)
		// This is the last value written; a new field must be appended here and at the end of
		// createFromParcel together.
		parcel.writeInt(financeLevel)
	}

	/**
	 * Returning 0 declares that the parcel holds no file descriptors.
	 */
	override fun describeContents(): Int {
		return 0
	}

	class Creator : Parcelable.Creator<MemberDetailBean> {
		/**
		 * Arguments are positional and follow the constructor's parameter order, which matches the
		 * write order. A string written as null is read back as null.
		 */
		override fun createFromParcel(parcel: Parcel): MemberDetailBean {
			return MemberDetailBean(
					parcel.readInt(),
					parcel.readString(),
					parcel.readString(),
					parcel.readString(),
					parcel.readString(),
					parcel.readInt(),
					parcel.readString(),
					if (parcel.readInt() != 0) {
						parcel.readInt()
					} else {
						null
					},
					parcel.readString(),
					parcel.readString(),
					parcel.readInt(),
					parcel.readInt(),
					parcel.readInt(),
					parcel.readInt(),
					parcel.readInt(),
					parcel.readInt(),
					if (parcel.readInt() == 0) {
						null
					} else {
						LiveListPageBean.LiveItemPageBean.CREATOR.createFromParcel(parcel)
					},
					parcel.readInt(),
					parcel.readDouble(),
					parcel.readInt(),
					parcel.readInt(),
					parcel.readInt(),
					parcel.readInt(),
					if (parcel.readInt() == 0) {
						null
					} else {
						// Reads the size that follows the presence marker, then reads exactly that
						// many Ints.
						parcel.readInt().let { size ->
							ArrayList<Int>(size).also { list ->
								for (i in 0 until size) {
									list.add(parcel.readInt())
								}
							}
						}
					},
					parcel.readString(),
					parcel.readString(),
					parcel.readString(),
					parcel.readString(),
					parcel.readInt(),
					parcel.readInt().let { size ->
						ArrayList<EditUserImageBean>(size).also { list ->
							for (i in 0 until size) {
								// Each image is rebuilt by its own CREATOR, which consumes exactly
								// the bytes that its writeToParcel produced.
								list.add(
										EditUserImageBean.CREATOR.createFromParcel(
												parcel
										)
								)
							}
						}
					},
					parcel.readString(),
					parcel.readInt().let { size ->
						ArrayList<Int>(size).also { list ->
							for (i in 0 until size) {
								// unfilledIndex is never null, so only a count precedes its Ints.
								list.add(parcel.readInt())
							}
						}
					},
					if (parcel.readInt() != 0) {
						parcel.readInt()
					} else {
						null
					},
					if (parcel.readInt() == 0) {
						null
					} else {
						// The gift bean is present only when its marker is nonzero.
						ReceivedGiftBean.CREATOR.createFromParcel(parcel)
					},
					parcel.readInt(),
					parcel.readInt(),
					parcel.readInt(),
					parcel.readInt(),
					parcel.readInt(),
					parcel.readInt(),
					parcel.readInt(),
					parcel.readInt(),
					parcel.readInt()
			)
		}

		/**
		 * Android uses this to size arrays of this type; every slot starts as null.
		 */
		override fun newArray(size: Int): Array<MemberDetailBean?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<MemberDetailBean> = Creator()
	}
}
