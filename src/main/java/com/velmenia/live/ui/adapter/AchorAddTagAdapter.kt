/*
 * Shows labels as tags with at most one of them selected. selectedId decides whether convert draws
 * a tag in the gold or the gray style. toggleSelection changes selectedId and redraws every row,
 * and getSelectedLabels turns it back into a list.
 */
package com.velmenia.live.ui.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.data.been.LabelInfo

class AchorAddTagAdapter(data: List<LabelInfo>, selectedId: Int) : BaseQuickAdapter<LabelInfo, BaseViewHolder>(R.layout.item_add_tag, data) {

  /**
   * Starts from the constructor value, and only toggleSelection changes it. -1 means that no tag
   * is highlighted, as long as no label uses that id.
   */
  var selectedId: Int = selectedId
    private set

  override fun convert(helper: BaseViewHolder, item: LabelInfo) {
    val tvName = helper.getView<TextView>(R.id.tv_name)
    if (item.id == selectedId) {
      tvName.setBackgroundResource(R.drawable.bg_gradient_gold_yellow22)
      tvName.setTextColor(Color.parseColor("#ffffff"))
    } else {
      tvName.setBackgroundResource(R.drawable.bg_gray_round2)
      tvName.setTextColor(Color.parseColor("#ff656565"))
    }
    tvName.text = item.labelName
    helper.addOnClickListener(R.id.tv_name)
  }

  /**
   * Returns zero or one label: the first entry in data whose id equals selectedId. The list is
   * empty when no id matches, for example after a toggle back to -1.
   */
  fun getSelectedLabels(): ArrayList<LabelInfo> {
    val list = arrayListOf<LabelInfo>()
    for (labelInfo in data) {
      if (labelInfo.id == selectedId) {
        list.add(labelInfo)
        break
      }
    }
    return list
  }

  // Selecting the already selected label clears the selection (-1).
  fun toggleSelection(labelInfo: LabelInfo) {
    if (labelInfo.id == selectedId) {
      selectedId = -1
    } else {
      selectedId = labelInfo.id
    }
    notifyDataSetChanged()
  }
}
