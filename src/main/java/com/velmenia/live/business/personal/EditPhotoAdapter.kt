/*
 * Shows a fixed grid of five photo slots, filled by setImages and read back by collectImages as
 * the images in slot order. Each slot wraps an optional image, and empty slots show a default
 * icon. Every holder gets the same callback, which forwards to whatever listener setListener last
 * stored. Dragging swaps two slots and reports the new order as "photo_swiped"; dismissing removes
 * a slot.
 */
package com.velmenia.live.business.personal

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.live.EditPhotoData
import app.live.ItemTouchAdapter
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.EditUserImageBean
import java.util.Collections

class EditPhotoAdapter(private val firstImageSize: Int, private val imageSize: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchAdapter {

    private val items = ArrayList<EditPhotoData>()

    private val maxCount = 5

    private var listener: ((String, Any?) -> Unit)? = null

    /**
     * Holders keep this lambda rather than the listener itself, so a listener set after the
     * holders exist still gets their events; with no listener, events are dropped.
     */
    private val callback: (String, Any?) -> Unit = { item: String, data: Any? ->
        listener?.invoke(item, data)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EditPhotoViewHolder) {
            holder.bind(items[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EditPhotoViewHolder(parent.inflate2(R.layout.item_edit_phone), firstImageSize, imageSize, callback)
    }

    // 将宫格的编辑信息进行集合返回
    fun collectImages(): List<EditUserImageBean> {
        val list = mutableListOf<EditUserImageBean>()
        items.forEach {
            // Empty slots are skipped, so gaps close up: slots [A, null, B] give [A, B].
            it.data?.let { img -> list += img }
        }
        return list
    }

    fun setListener(listener: ((String, Any?) -> Unit)?) {
        this.listener = listener
    }

    // 设置用户的宫格信息
    fun setImages(list: List<EditUserImageBean>?) {
        items.clear()
        val cell = list ?: emptyList()
        // Always builds five slots: a two-image list gives slots 2 to 4 null data, and images past
        // the fifth are dropped.
        for (index in 0..(maxCount - 1)) {
            items.add(EditPhotoData(cell.takeIf { it.size > index }?.get(index)))
        }
        notifyDataSetChanged()
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Exchanges only these two positions; the other slots keep their places.
        Collections.swap(items, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)

        // 在交换位置后将调整后的数据排列返回出去
        callback("photo_swiped", this.collectImages())
        return true
    }

    override fun onItemDismiss(position: Int) {
        // The list is not refilled, so after this there are fewer than five slots.
        items.removeAt(position)
        notifyItemRemoved(position)
    }
}
