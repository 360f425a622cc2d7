package com.velmenia.live.business.home.dynamic.redux

/**
 * Row types of the moments lists (DynamicUAdapter and its subclasses); value is the RecyclerView
 * view type.
 */
enum class ItemType(val value: Int) {
    Unknown(0),
    AllDynamicType(1),
    FollowingDynamicType(2),
    FollowingDynamicMessageType(3),
    DynamicDetailType(4),
    DynamicRecommendHeader(5),
    DynamicRecommend(6),
    DynamicCommentType(7),
    EmptyPlaceHolder(8),
    ErrorPlaceHolder(9),
    LoadingPlaceHolder(10),
    RetryPlaceHolder(11),
    NoMorePlaceHolder(12),
    NoMoreCommentHolder(13)
}
