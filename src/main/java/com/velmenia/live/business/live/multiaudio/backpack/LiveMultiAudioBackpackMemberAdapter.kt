/*
 * Lists seat members with LiveMemberViewHolder and forwards their click events to an outside
 * listener through a stable lambda. It also collects the ids of members marked as selected.
 * Selection is read from each LiveSeatUserInfo.selected flag, so a change to those flags shows
 * only after the adapter is notified.
 */
package com.velmenia.live.business.live.multiaudio.backpack

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.inflate2

class LiveMultiAudioBackpackMemberAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onMemberClick: ((String, Any?) -> Unit)? = null
    /**
     * This list is public, and changing it directly does not notify the adapter.
     */
    val members = mutableListOf<LiveSeatUserInfo>()
    private val clickForwarder: (String, Any?) -> Unit = { s: String, any: Any? ->
        onMemberClick?.invoke(s, any)
    }

    override fun getItemCount(): Int {
        return members.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? LiveMemberViewHolder)?.bind(members[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LiveMemberViewHolder(
                parent.inflate2(R.layout.item_live_multi_audio_backpack_member),
                clickForwarder)
    }

    /**
     * Members that are selected but have a null memberId are dropped, so the result can be shorter
     * than the selected count.
     */
    fun getSelectedIds(): List<Int> = members
            .filter { it.selected }
            .mapNotNull { it.memberId }

    /**
     * The entries are copied into members, a null argument clears the list, and all rows are
     * rebound.
     */
    fun setMembers(members: List<LiveSeatUserInfo>?) {
        this.members.clear()
        members?.let { this.members.addAll(it) }
        notifyDataSetChanged()
    }

    fun setOnMemberClickListener(listener: ((String, Any?) -> Unit)?) {
        onMemberClick = listener
    }
}
