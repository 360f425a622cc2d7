/*
 * Extends DynamicUAdapter for a detail list: onCreateViewHolder picks a holder and layout by view
 * type, and onBindViewHolder binds it from the item at that position. View types and holders it
 * does not handle go to the base class.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.redux.DynamicUAdapter
import com.velmenia.live.business.home.dynamic.redux.ItemType
import com.velmenia.live.business.home.dynamic.redux.viewholders.DynamicCommentViewHolder
import com.velmenia.live.business.home.dynamic.redux.viewholders.DynamicDetailRecommendViewHolder
import com.velmenia.live.core.utils.extensions.inflate2

class DynamicDetailAdapter : DynamicUAdapter() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            ItemType.DynamicDetailType.value -> {
                DynamicDetailHeaderViewHolder(parent.inflate2(R.layout.item_dynamic_detail), callback)
            }

            ItemType.DynamicRecommendHeader.value -> {
                ItemViewHolder(parent.inflate2(R.layout.layout_dynamic_recommend))
            }

            // The recommend rows inflate the same layout as the header and differ only in holder
            // class.
            ItemType.DynamicRecommend.value -> {
                DynamicDetailRecommendViewHolder(parent.inflate2(R.layout.item_dynamic_detail), callback)
            }

            ItemType.DynamicCommentType.value -> {
                DynamicCommentViewHolder(parent.inflate2(R.layout.item_dynamic_detail_comment2), callback)
            }

            else -> {
                // Any other view type, including those of the base adapter, is created by
                // DynamicUAdapter.
                super.onCreateViewHolder(parent, viewType)
            }
        }

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If the item is null or lacks the field its holder needs, the bind call is skipped and
        // nothing is bound.
        val item = getItem(position)
        when (holder) {
            is DynamicDetailHeaderViewHolder -> item?.dynamicDetail?.let { holder.bind(it, position) }
            is DynamicDetailRecommendViewHolder -> item?.dynamicDetail?.let { holder.bind(it, position) }
            is DynamicCommentViewHolder -> item?.dynamicComment?.let { holder.bind(it) }

            else -> {
                super.onBindViewHolder(holder, position)
            }
        }
    }
}
