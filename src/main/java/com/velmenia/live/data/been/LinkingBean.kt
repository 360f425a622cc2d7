/*
 * Mutable data holder for one link between a joining member and an owner's room; every field has a
 * default, so it can be created with no arguments.
 */
package com.velmenia.live.data.been

data class LinkingBean(
      var id: Int = 0,//连线id
      var joinMemberGender: Int = 0,//连线者性别
      var joinMemberId: Int? = null,//连线者id
      var joinMemberNickName: String? = null,//连线者昵称
      var joinMemberProfilePicture: String? = null,//连线者头像
      var joinRoomNo: String? = null,//连线者房间号
      var ownerRoomId: String? = null,//房主房间Id
      var ownerRoomNo: String? = null,//房主房间号
      var connectRoomId: Int = 0,//连接房间id
      var joinType: Int = 0,

)
