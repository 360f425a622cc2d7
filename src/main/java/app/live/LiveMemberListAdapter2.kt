/*
 * Replaces only the holder for SequentialIds.secondId, a MemberViewHolder on
 * item_live_member_list2; other types come from LiveMemberListAdapter.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.inflate2

class LiveMemberListAdapter2 : LiveMemberListAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == SequentialIds.secondId) MemberViewHolder(parent.inflate2(R.layout.item_live_member_list2), callback) else super.onCreateViewHolder(parent, viewType)
    }
}
