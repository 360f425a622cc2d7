/*
 * Holds one dynamic post: author profile, text, image and comment lists, counters, optional
 * coordinates and an optional room entry, all as mutable properties.
 */
package com.velmenia.live.data.been.dynamic

import com.velmenia.live.data.been.LiveListPageBean

/**
 * Every parameter has a default, so DynamicDetail() needs no arguments; liveStatus defaults to 1,
 * other numbers to 0, references to null.
 */
data class DynamicDetail(
	var dynamicId: Int = 0,
	var age: Int = 0,
	var createTime: Long = 0L,
	var dynamicCommentTopThreeList: MutableList<DynamicComment>? = null,
	var dynamicContent: String? = null,
	var dynamicPraiseNum: Int = 0,
	var dynamicViewNum: Int = 0,
	var gender: Int = 0,
	var string: MutableList<String>? = null,
	var isFollowMember: Int = 0,
	var isPraise: Int = 0,
	var latitude: Double? = null,
	var liveStatus: Int = 1,
	var longitude: Double? = null,
	var memberId: Int = 0,
	var memberLevel: Int = 0,
	var nickName: String? = null,
	var position: String? = null,
	var profilePicture: String? = null,
	var roomInfo: LiveListPageBean.LiveItemPageBean? = null,
	var topicId: Int = 0,
	var topicName: String? = null,
	var imgList: MutableList<DynamicImgItem>? = null,
	var totalComment: Int = 0,
	var rongCloudId: String? = null
)
