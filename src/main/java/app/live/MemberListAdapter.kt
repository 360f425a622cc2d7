/*
 * Binds live-room member rows. onCreateViewHolder builds a LiveMemberListViewHolder for
 * ItemTypeIds.memberType and hands every other type to UAdapter. onBindViewHolder binds only when
 * the holder is that type, the item exists and it carries liveMemberInfo; otherwise the row stays
 * as created.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.memberlist.LiveMemberListViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2

class MemberListAdapter : UAdapter() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vo = getItem(position)
        if (holder is LiveMemberListViewHolder && vo != null) {
            vo.liveMemberInfo?.let {
                holder.bind(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder =  when(viewType){
            ItemTypeIds.memberType-> LiveMemberListViewHolder(parent.inflate2(R.layout.item_live_member_list), callback)
            else ->super.onCreateViewHolder(parent, viewType)
        }
        return holder
    }
}
