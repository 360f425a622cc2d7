/*
 * Adapter that shows one grid cell for each PlayInfo in a fixed list. Every holder gets the same
 * itemCallback, created once. That callback forwards to whatever listener is set at click time, so
 * the listener can be replaced or cleared after the holders exist.
 */
package com.velmenia.live.business.live.video.panel.dialogs

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.live.play.PlayInfo

class LiveMenuAdapter(val list: List<PlayInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: ((String, Any?) -> Unit)? = null

    private val itemCallback: (String, Any?) -> Unit = { item, data ->
        listener?.invoke(item, data)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only makes LiveMenuViewHolder, so this check passes for every holder
        // it creates.
        if (holder is LiveMenuViewHolder) {
            holder.bind(list[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveMenuViewHolder {
        return LiveMenuViewHolder(parent.inflate2(R.layout.item_live_menu), itemCallback)
    }

}
