/*
 * Displays a user's labels as white-text tags whose background comes from the index stored for
 * each label when it was added. No child click listener is registered.
 */
package com.velmenia.live.ui.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.data.been.LabelInfo
import app.live.TagBackgrounds

class UserLabelAdapter : BaseQuickAdapter<LabelInfo,BaseViewHolder>(R.layout.item_my_tag, mutableListOf()) {

  val labelColors = hashMapOf<LabelInfo, Int>()

  override fun convert(helper: BaseViewHolder, item: LabelInfo) {
    val tagName = helper.getView<TextView>(R.id.tv_name)
    tagName.setTextColor(Color.WHITE)
    helper.setText(R.id.tv_name, item.labelName)
    tagName.setBackgroundResource(TagBackgrounds.getBackground(labelColors[item] ?: -1))
  }

  /**
   * Stores the color index under the label and appends the label without notifying the list.
   */
  fun addLabel(labelInfo: LabelInfo, index: Int) {
    data.add(labelInfo)
    labelColors.put(labelInfo, index)
  }
}
