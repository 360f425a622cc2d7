/*
 * Binds the join-VIP row and reports throttled taps through the given callback under the key
 * "item_join_vip" with no payload, which LiveMemberListVipFragment2 handles by opening
 * VipActivity.
 */
package com.velmenia.live.business.live.video.roominfo.memberlist2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import kotlinx.android.extensions.LayoutContainer

class LiveMemberListVipJoinViewHolder(
    override val containerView: View,
    private val callback: (String, Any?) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        itemView.setThrottleClickListener {
            callback.invoke("item_join_vip", null)
        }
    }

}
