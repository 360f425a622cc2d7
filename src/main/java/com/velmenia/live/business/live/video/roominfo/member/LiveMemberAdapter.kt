/*
 * Backs a RecyclerView list of member entries kept in the adapter's own private list. setMembers
 * replaces the whole list and redraws every row. Each view holder gets one fixed callback that
 * looks up the current click listener only when a click happens, so a listener set or cleared
 * after holders exist still takes effect.
 */
package com.velmenia.live.business.live.video.roominfo.member

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.inflate2 as inflate
import com.velmenia.live.data.been.UserListBean

class LiveMemberAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var itemClickListener: ((UserListBean.ContentBean) -> Unit)? = null
    private val members = mutableListOf<UserListBean.ContentBean>()

    /**
     * A null argument just empties the list; entries are copied into this.members, so later
     * changes to the caller's list are not seen until setMembers is called again.
     */
    fun setMembers(members: List<UserListBean.ContentBean>?) {
        this.members.clear()
        if (members != null) {
            this.members.addAll(members)
        }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ((UserListBean.ContentBean) -> Unit)?) {
        itemClickListener = listener
    }

    // Forwards item clicks to whatever listener is currently set
    private val itemClickCallback = { item: UserListBean.ContentBean ->
        itemClickListener?.invoke(item)
        Unit
    }

    override fun getItemCount(): Int {
        return members.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound, though onCreateViewHolder only ever creates
        // LiveMemberViewHolder.
        when (holder) {
            is LiveMemberViewHolder -> holder.bind(members[position])
            else -> {
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LiveMemberViewHolder(parent.inflate(R.layout.item_live_room_info_member), itemClickCallback)
    }
}
