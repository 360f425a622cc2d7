/*
 * Lets the user pick labels up to maxCount. The caller pushes the chosen ids through
 * setSelectedIds, which redraws every row. convert then styles each tag as selected, plain or
 * greyed, depending on whether its id is listed and how full the list is. Taps are reported as
 * child clicks, and the adapter never changes the selection itself.
 */
package com.velmenia.live.ui.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.data.been.LabelInfo
import app.live.TagBackgrounds

class SelectTagAdapter(private val selectedBgRes: Int, private val maxCount: Int) : BaseQuickAdapter<LabelInfo,BaseViewHolder>(R.layout.item_my_tag, mutableListOf()) {

    /**
     * Holds ids in the order they were given, but convert only uses whether an id is present and
     * how many there are.
     */
    private val selectedIds: ArrayList<Int> = arrayListOf()

    override fun convert(helper: BaseViewHolder, item: LabelInfo) {
        val tvName = helper.getView<TextView>(R.id.tv_name)
        helper.setText(R.id.tv_name, item.labelName)
        // When nothing has been picked yet, every tag gets the plain gray style.
        if (selectedIds.size == 0) {
            tvName.setBackgroundResource(R.drawable.bg_gray_round2)
            tvName.setTextColor(Color.parseColor("#FF656565"))
        } else {
            // With maxCount 3: two picked ids leave the other tags plain, three picked ids grey
            // the others, and four or more grey every tag, selected ones included.
            if (selectedIds.size <= maxCount) {
                val index = selectedIds.indexOf(item.id)
                if (index == -1) {
                    // Unselected labels look disabled once the limit is reached.
                    if (selectedIds.size == maxCount) {
                        tvName.setBackgroundResource(R.drawable.bg_gray_round3)
                        tvName.setTextColor(Color.WHITE)
                    } else {
                        tvName.setBackgroundResource(R.drawable.bg_gray_round2)
                        tvName.setTextColor(Color.parseColor("#FF656565"))
                    }
                } else {
                    tvName.setBackgroundResource(TagBackgrounds.getBackground(selectedBgRes))
                    tvName.setTextColor(Color.WHITE)
                }
            } else {
                tvName.setBackgroundResource(R.drawable.bg_gray_round3)
                tvName.setTextColor(Color.WHITE)
            }
        }
        helper.addOnClickListener(R.id.tv_name)
    }

    fun setSelectedIds(selectedLabels: List<Int>) {
        this.selectedIds.clear()
        this.selectedIds.addAll(selectedLabels)
        notifyDataSetChanged()
    }
}
