/*
 * Binds a dynamic-detail item the same way as DynamicDetailRecommendViewHolder, but first hides
 * the cl_head view.
 */
package app.live

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.redux.viewholders.DynamicDetailRecommendViewHolder
import com.velmenia.live.data.been.dynamic.DynamicDetail

open class DynamicDetailHeaderViewHolder(override val containerView: View, callback: (String, Any?) -> Unit) : DynamicDetailRecommendViewHolder(containerView, callback) {
    override fun bind(item: DynamicDetail, size: Int) {
        val head = containerView.findViewById<ConstraintLayout>(R.id.cl_head)
        // Set before super.bind runs, so any visibility the parent's bind assigns to cl_head
        // overrides it.
        head.visibility = View.GONE
        super.bind(item, size)
    }
}
