/*
 * Shows GiftListBean items, each in a holder that is given the fixed itemWidth. Holders get a
 * forwarding lambda rather than the listener itself. So setOnItemClickListener takes effect for
 * holders created before or after it is called, and a null listener turns taps into no-ops.
 */
package com.velmenia.live.business.live.multiaudio.backpack

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.GiftListBean

class LiveMultiAudioBackpackAdapter(
    val spanCount: Int,
    private val itemWidth: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClick: ((GiftListBean) -> Unit)? = null
    private val items: MutableList<GiftListBean> = mutableListOf()
    private val clickForwarder: (GiftListBean) -> Unit = { bean ->
        onItemClick?.invoke(bean)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Only LiveMultiAudioBackpackViewHolder instances are bound, and any other holder type is
     * skipped.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? LiveMultiAudioBackpackViewHolder)?.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LiveMultiAudioBackpackViewHolder(
                parent.inflate2(R.layout.item_live_multi_audio_backpack),
                itemWidth,
                clickForwarder
        )
    }

    fun setOnItemClickListener(listener: ((GiftListBean) -> Unit)?) {
        onItemClick = listener
    }

    /**
     * The entries are copied into the adapter's own list, a null argument leaves it empty, and
     * every row is redrawn.
     */
    fun setItems(items: List<GiftListBean>?) {
        this.items.clear()
        items?.let { this.items.addAll(it) }
        notifyDataSetChanged()
    }
}
