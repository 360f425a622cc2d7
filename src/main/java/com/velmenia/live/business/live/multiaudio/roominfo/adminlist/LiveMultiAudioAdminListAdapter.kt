/*
 * RecyclerView adapter listing room admins. setAdmins() replaces the whole list and redraws it,
 * and each row is bound to one RoomAdminInfo. Row actions travel as an action string plus an
 * optional payload through a shared callback to whatever listener is set.
 */
package com.velmenia.live.business.live.multiaudio.roominfo.adminlist

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.live.multiaudio.RoomAdminInfo

class LiveMultiAudioAdminListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val admins = mutableListOf<RoomAdminInfo>()

    private var actionListener: ((String, Any?) -> Unit)? = null
    /**
     * Holders keep this fixed lambda, which reads actionListener on every call, so a listener set
     * or replaced after rows exist still gets their actions; with none set, actions are dropped.
     */
    private val callback: (String, Any?) -> Unit = {
        action: String, any: Any? ->
        actionListener?.invoke(action, any)
    }

    override fun getItemCount(): Int {
        return admins.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LiveMultiAudioAdminListViewHolder) {
            holder.bind(admins[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LiveMultiAudioAdminListViewHolder(
                parent.inflate2(R.layout.item_live_multi_audio_admin),
                callback
        )
    }

    /**
     * Null leaves the list empty.
     */
    fun setAdmins(data: List<RoomAdminInfo>?) {
        admins.clear()
        data?.let { admins.addAll(it) }
        notifyDataSetChanged()
    }

    fun setActionListener(listener: ((String, Any?) -> Unit)?) {
        actionListener = listener
    }
}
