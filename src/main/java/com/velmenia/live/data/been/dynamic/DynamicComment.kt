/*
 * Holds one comment on a dynamic, with the commenter's profile, the reply target and the creation
 * time.
 */
package com.velmenia.live.data.been.dynamic

/**
 * Every property has a default, so a no-argument instance is possible; memberId starts at -1, and
 * isHide, the only mutable property, starts true.
 */
data class DynamicComment(
    val age: Int = 0,
    val commentContent: String = "",
    val commentMemberLevel: Int = 0,
    val commentMemberNickName: String = "",
    val commentMemberSex: Int = 0,
    val createTime: Long = 0,
    val dynamicId: Int = 0,
    val id: Int = 0,
    val memberId: Int = -1,
    val profilePicture: String? = null,
    val toCommentMemberNickName: String? = null,
    val toMemberId: Int = 0,
    val type: Int = 0,
    var isHide: Boolean = true
)
