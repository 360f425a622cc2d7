/*
 * Mutable record keyed by id and dynamicId, carrying memberId, operationId, nickName,
 * profilePicture, content, imgUrl, createTime, type and commentStatus; each field defaults to null
 * or zero.
 */
package com.velmenia.live.data.been.dynamic

data class DynamicMessageDto(
    var content: String? = null,
    var createTime: Long = 0,
    var dynamicId: Long = 0,
    var id: Long = 0,
    var imgUrl: String? = null,
    var memberId: Long = 0,
    var nickName: String? = null,
    var operationId: Long = 0,
    var profilePicture: String? = null,
    var type: Int = 0,
    var commentStatus: Int = 0
)
