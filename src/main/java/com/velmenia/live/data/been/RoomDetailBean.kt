/*
 * Holds a room's details and the current user's standing in that room. It is one parcelable value
 * whose fields all have defaults, so it can be built with no arguments.
 */
package com.velmenia.live.data.been

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RoomDetailBean(var roomName: String? = null,
                          var roomNo: Int = 0,
                          var goldBeanNum: Int = 0,
                          var peopleNumber: Int = 0,
                          var robotCount: Int = 0,
                          var isFollowMember: Int = 0,
                          var followMemberNum: Int = 0,
                          var roomId: Int = 0,
                          var roomOwnerNickName: String? = null,
                          var roomOwnerProfilePicture: String? = null,
                          var roomOwnerId: Int = 0,
                          var identity:Int = 0, // 当前identity为0是普通观众,为1是房间内管理员 3 房主
                          var isShutUp: Int = 0, // 是否在房间中被禁言, 1 禁言 0 非禁言
                          var diamondNum: Double = 0.0,
                          var headframeUrl: String? = null,
                          var vipLevel : Int = 0,
                          var fansClubDto: FansClubDto?= null) : Parcelable
