package com.velmenia.live.business.fans

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.FansBrandDefDetailDto

/**
 * RecyclerView adapter for fans-club date options, with one selected position handed to each
 * holder at bind time. setItems replaces the list and selects a recommended entry;
 * setSelectedPosition can override that. Holder events go through internalCallback to the current
 * callback, so a callback set later still reaches holders already created.
 */
class JoinFansDateAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<FansBrandDefDetailDto>()

    private var callback: ((action: String, data: Any?) -> Unit)? = null

    private val internalCallback: (String, Any?) -> Unit = { action: String, data: Any? ->
        callback?.invoke(action, data)
    }

    /**
     * setItems does not reset this, so a selection from an earlier list stays when the new list
     * has no recommended entry.
     */
    private var selectedPosition = -1       //-1表示没有选中

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is JoinFansDateViewHolder -> holder.bind(items[position], position, selectedPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return JoinFansDateViewHolder(parent.inflate2(R.layout.item_newjoinfans_date), internalCallback)
    }

    /**
     *  默认选择什么日期
     * @param selectedPosition 选中的是第几天
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        // A full refresh makes every holder rebind with the new selection.
        notifyDataSetChanged()
    }


    fun setItems(list: List<FansBrandDefDetailDto>?) {
        items.clear()
        // When several entries have recommend 1, the last one wins, e.g. recommended entries at 1
        // and 3 leave 3 selected.
        list?.forEachIndexed { index, fansBrandDefDetailDto ->
            //如果有推荐项，则设为选中
            fansBrandDefDetailDto.recommend?.let {
                if (it == 1)//1表示推荐
                    selectedPosition = index
            }
        }
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun setCallback(callback: ((action: String, data: Any?) -> Unit)?) {
        this.callback = callback
    }
}
