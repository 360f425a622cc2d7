/*
 * Shows a set of chosen labels, each on a background picked by the color index it was paired with.
 * setItems replaces both the rows and those indices together.
 */
package com.velmenia.live.ui.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.data.been.LabelInfo
import app.live.TagBackgrounds

class SelectedTagAdapter : BaseQuickAdapter<LabelInfo,BaseViewHolder>(R.layout.item_my_tag, mutableListOf()) {

  val labelColors = hashMapOf<LabelInfo, Int>()

  override fun convert(helper: BaseViewHolder, item: LabelInfo) {
    val tagName = helper.getView<TextView>(R.id.tv_name)
    helper.setText(R.id.tv_name, item.labelName)
    tagName.setBackgroundResource(TagBackgrounds.getBackground(labelColors[item] ?: -1))
    tagName.setTextColor(Color.WHITE)
    helper.addOnClickListener(R.id.tv_name)
  }

  /**
   * Rows follow the map's insertion order. labelColors is filled after notifyDataSetChanged, which
   * relies on the rows being rebound later rather than during that call.
   */
  fun setItems(items: LinkedHashMap<LabelInfo, Int>) {
    data.clear()
    for ((key, _) in items) {
      data.add(key)
    }
    notifyDataSetChanged()

    labelColors.clear()
    labelColors.putAll(items)
  }
}
