/*
 * Holds one row of a dynamic feed list: a type, an id and, depending on the type, at most one
 * filled payload field. itemData returns the payload that matches type, so callers can read one
 * property instead of checking each nullable field.
 */
package app.live

import com.velmenia.live.business.home.dynamic.redux.ItemType
import com.velmenia.live.data.been.dynamic.DynamicComment
import com.velmenia.live.data.been.dynamic.DynamicDetail
import com.velmenia.live.data.been.dynamic.DynamicItem

data class DynammicUWrapper(
        val type: ItemType,
        val id: String,
        val allDynamicItem: DynamicItem? = null,
        val followingDynamicItem: DynamicItem? = null,
        val dynamicComment: DynamicComment? = null,
        val newMessageCount: Int = 0,
        val dynamicDetail: DynamicDetail? = null

) {
    val itemData: Any?
        get() {
            // Placeholder, header and recommend types carry no payload and give null.
            // FollowingDynamicMessageType returns the count as an Int. A type not listed here
            // reaches else and throws NullPointerException.
            return when (type) {
                ItemType.Unknown,
                ItemType.EmptyPlaceHolder,
                ItemType.ErrorPlaceHolder,
                ItemType.LoadingPlaceHolder,
                ItemType.RetryPlaceHolder,
                ItemType.NoMorePlaceHolder,
                ItemType.NoMoreCommentHolder,
                ItemType.DynamicRecommendHeader,
                ItemType.DynamicRecommend -> null
                ItemType.AllDynamicType -> allDynamicItem
                ItemType.FollowingDynamicType -> followingDynamicItem
                ItemType.FollowingDynamicMessageType -> newMessageCount
                ItemType.DynamicCommentType -> dynamicComment
                ItemType.DynamicDetailType -> dynamicDetail
                else -> throw NullPointerException("You should override this function to return item object")
            }
        }
}
