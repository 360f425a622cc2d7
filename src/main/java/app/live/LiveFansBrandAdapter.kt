/*
 * Shows a paged list of UWrapper rows as plain text cells, white and centered, each 44 dp tall and
 * built in code rather than inflated. Binding reads each row's data as a FansBrandOwnerDto and
 * sends taps to the listener given through setItemListener. DIFF lets paged updates match rows by
 * wrapper id.
 */
package app.live

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.data.been.FansBrandOwnerDto

/**
 * The fans brands a user holds, one cell each (brand name and level; the selected one marked).
 * A tap reports "adapter_item_clicked" with the cell's FansBrandOwnerDto to the item listener.
 */
class LiveFansBrandAdapter : PagedListAdapter<UWrapper, LiveFansBrandAdapter.Holder>(DIFF) {

    private var itemListener: ((String, Any?) -> Unit)? = null

    fun setItemListener(listener: ((String, Any?) -> Unit)?) {
        itemListener = listener
    }

    /**
     * A row not loaded yet (getItem gives null) still reports fansBrandType, so placeholders use
     * the same cell type as loaded rows.
     */
    override fun getItemViewType(position: Int): Int = getItem(position)?.type ?: ItemTypeIds.fansBrandType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 44.dp2px())
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
        }
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A placeholder, or a row whose data is not a FansBrandOwnerDto, binds as an empty,
        // unselected cell whose taps do nothing.
        val dto = getItem(position)?.data as? FansBrandOwnerDto
        holder.text.text = dto?.let { "${it.fbName.orEmpty()} Lv.${it.fbLevel}" }.orEmpty()
        holder.text.isSelected = dto?.isSelected == true
        // The click listener is set again on each bind, so a recycled cell reports its current
        // item; itemListener is read at tap time.
        holder.text.setOnClickListener {
            if (dto != null) itemListener?.invoke("adapter_item_clicked", dto)
        }
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<UWrapper>() {
            // Rows are the same item when their ids match; contents compare with the wrapper's
            // equals.
            override fun areItemsTheSame(oldItem: UWrapper, newItem: UWrapper) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: UWrapper, newItem: UWrapper) = oldItem == newItem
        }
    }
}
