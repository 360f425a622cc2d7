package com.velmenia.live.data.been.dynamic

// One post in a member's own post list (dynamicApi/personalDynamicList).
data class UserDynamicItem(
    val memberId: Int = 0,
    val dynamicId: Int = 0,
    val createTime: Long = 0,
    val dynamicContent: String? = null,
    val imgList: List<String>? = null
)
