/*
 * Lists the user's labels, each drawn on a background chosen by the index stored in labelColors.
 * While fewer than 12 labels exist, one extra row is added after the last label. getItem backs
 * that row with an empty LabelInfo, and convert shows it as the add-tag slot.
 */
package com.velmenia.live.ui.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.data.been.LabelInfo
import app.live.TagBackgrounds

class EditLabelAdapter : BaseQuickAdapter<LabelInfo,BaseViewHolder>(R.layout.item_my_tag, mutableListOf()) {

    /**
     * Maps each label to the index given to addLabel. convert falls back to -1 for any label that
     * was added another way.
     */
    val labelColors = hashMapOf<LabelInfo, Int>()

    // Below 12 labels an extra trailing slot is shown for adding a new label.
    override fun getItemCount(): Int {
        if (data.size < 12) {
            return data.size + 1
        }

        // At 12 or more labels the library's own count applies, so no extra slot is added.
        return super.getItemCount()
    }

    override fun convert(helper: BaseViewHolder, item: LabelInfo) {
        val tagName = helper.getView<TextView>(R.id.tv_name)
        if (item.labelName.isNullOrEmpty()) {
            helper.setGone(R.id.cl_name_add_tag, true)
            helper.setGone(R.id.tv_name, false)
        } else {
            helper.setGone(R.id.cl_name_add_tag, false)
            helper.setGone(R.id.tv_name, true)
            tagName.setTextColor(Color.WHITE)
            helper.setText(R.id.tv_name, item.labelName)
            tagName.setBackgroundResource(TagBackgrounds.getBackground(labelColors[item] ?: -1))
        }
    }

    // The trailing add slot is backed by an empty label.
    override fun getItem(position: Int): LabelInfo? {
        if (data.size == position) {
            return LabelInfo()
        }
        return super.getItem(position)
    }

    /**
     * Appends the label and stores its color index without notifying the list, so the caller has
     * to refresh it for the new row to appear.
     */
    fun addLabel(labelInfo: LabelInfo, index: Int) {
        data.add(labelInfo)
        labelColors.put(labelInfo, index)
    }
}
