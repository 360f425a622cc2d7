/*
 * Mutable record of one comment on a dynamic, with the commenter's profile details and the member
 * it answers.
 */
package com.velmenia.live.data.been.dynamic

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor.
 */
data class Content(
    var age: Int = 0,
    var commentContent: String? = null,
    var commentMemberLevel: Int = 0,
    var commentMemberNickName: String? = null,
    var commentMemberSex: Int = 0,
    var createTime: Long = 0L,
    var dynamicId: Int = 0,
    var id: Int = 0,
    var memberId: Int = 0,
    var profilePicture: String? = null,
    var toCommentMemberNickName: String? = null,
    var toMemberId: Int = 0,
    var type: Int = 0
)
