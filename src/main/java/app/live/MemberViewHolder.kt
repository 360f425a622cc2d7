/*
 * View holder for member list rows that reuses the base binding, then colours the nickname by the
 * member's VIP level.
 */
package app.live

import android.view.View
import android.widget.TextView
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.memberlist2.LiveMemberListViewHolder2
import com.velmenia.live.data.been.UserListBean

class MemberViewHolder(
        override val containerView: View,
        callback: (String, Any?) -> Unit
) : LiveMemberListViewHolder2(containerView, callback) {

    override fun bind(item: UserListBean.ContentBean) {
        super.bind(item)

        // Because this runs after super.bind, the colour replaces any the base set; opaque white
        // (0xFFFFFFFF as ARGB) is passed as the third argument.
        containerView.findViewById<TextView>(R.id.nickname)
                .setTextColor(VipBadgeHelper.getVipColor(item.vipLevel, false, 0xFFFFFFFF.toInt()))
    }
}
