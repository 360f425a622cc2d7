/*
 * Binds fan brand entries into cards with three looks: locked when roomNo is 0, a placeholder card
 * when fbUuid is empty, and otherwise a full card with level, intimacy progress and a selectable
 * heart. Each branch sets the visibility and click listener of every view it touches, because rows
 * are recycled and would otherwise keep the previous item's state. Only full cards get a
 * CardClickListener. It updates selection, saves or clears the stored fan brand info, refreshes
 * the list and then forwards the click to the adapter's item click listener.
 */
package com.velmenia.live.business.fans

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.core.utils.getResColor
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.data.been.FansBrandOwnerDto
import com.velmenia.live.ui.widget.FansCardView
import com.velmenia.live.utils.SpanUtils
import app.live.SharedPrefsUtil

class FansCardAdapter protected constructor() : BaseQuickAdapter<FansBrandOwnerDto, BaseViewHolder>(0) {
    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder, item: FansBrandOwnerDto) {
        val fansCardView = helper.getView<FansCardView>(R.id.fansCardView)
        val clCard = helper.getView<ConstraintLayout>(R.id.clCard)
        val progressBar = helper.getView<ProgressBar>(R.id.progress_bar)
        val tvLevel = helper.getView<TextView>(R.id.tv_level)
        val ivUnlock = helper.getView<ImageView>(R.id.iv_unlock)
        val tvNotOpen = helper.getView<TextView>(R.id.notHave)
        val tvIntimacy = helper.getView<TextView>(R.id.tv_intimacy)
        if (item.roomNo == 0) {
            fansCardView.visibility = View.GONE
            progressBar.visibility = View.GONE
            tvLevel.visibility = View.GONE
            tvIntimacy.visibility = View.GONE
            ivUnlock.visibility = View.VISIBLE
            tvNotOpen.visibility = View.VISIBLE
            // A null listener clears one left from a recycled full card, so locked cards do
            // nothing on tap.
            clCard.setOnClickListener(null)
            tvNotOpen.text = getResString(R.string.no_open)
        } else {
            if (TextUtils.isEmpty(item.fbUuid)) {
                fansCardView.visibility = View.VISIBLE
                ivUnlock.visibility = View.GONE
                tvNotOpen.visibility = View.VISIBLE
                // The placeholder card is drawn with fixed level and status values and the item's
                // name.
                fansCardView.setData(1, item.fbName, 2)
                tvNotOpen.text = getResString(R.string.not_have)
                clCard.setOnClickListener(null)
                progressBar.visibility = View.GONE
                tvLevel.visibility = View.GONE
                tvIntimacy.visibility = View.GONE
            } else {
                fansCardView.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
                tvLevel.visibility = View.VISIBLE
                tvIntimacy.visibility = View.VISIBLE
                ivUnlock.visibility = View.GONE
                tvNotOpen.visibility = View.GONE
                val listener = CardClickListener(helper, this, item)
                clCard.setOnClickListener(listener)
                clCard.isSelected = item.isSelected

                if (item.isSelected) {
                    helper.getView<ImageView>(R.id.ivHeart).visibility = View.VISIBLE
                } else {
                    helper.getView<ImageView>(R.id.ivHeart).visibility = View.GONE
                }

                fansCardView.setData(item.fbLevel, item.fbName, item.fbStatus!!)
                helper.getView<TextView>(R.id.notHave).visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                tvLevel.visibility = View.VISIBLE
                tvIntimacy.visibility = View.VISIBLE
                // The bar runs from 0 to fbLevelValue with intimacy as progress, and the text
                // shows the same pair; for example, intimacy 30 and fbLevelValue 100 show
                // "30/100".
                progressBar.max = item.fbLevelValue
                progressBar.progress = item.intimacy
                tvLevel.text = "lv." + item.fbLevel
                val spanUtils = SpanUtils()
                spanUtils.append(item.intimacy.toString())
                spanUtils.setForegroundColor(getResColor(R.color.red_FF7D82))
                spanUtils.append("/" + item.fbLevelValue)
                spanUtils.setForegroundColor(getResColor(R.color.gray_666666))
                tvIntimacy.text = spanUtils.create()
            }
        }
    }

    class CardClickListener(private val holder: BaseViewHolder, private val adapter: FansCardAdapter,
                            private val dto: FansBrandOwnerDto) : View.OnClickListener {

        /**
         * Selection works like a radio group that can be cleared: selecting an entry first
         * unselects all others, and tapping the selected entry unselects it. Entries at level 0
         * never change selection but still forward the click.
         */
        override fun onClick(v: View?) { //可反选
            if (dto.fbLevel != 0) { //Level不为0时，处理数据
                if (!dto.isSelected) { //未选中时，清空原有数据
                    for (d in adapter.getData()) {
                        d.isSelected = false
                    }
                }
                dto.isSelected = !dto.isSelected //处理点击时数据
                val fbStatus = dto.fbStatus //获取状态
                // Only a selected entry with fbStatus 1 is saved; deselecting, or any other
                // status, stores an empty id and name with level 0.
                if (dto.isSelected && fbStatus != null && fbStatus == 1) { //选中且状态为1时，保存该对象
                    SharedPrefsUtil.getInstance().saveFbInfo(dto.fbUuid, dto.fbName,
                            dto.fbLevel)
                } else { //否则清空保存的信息
                    SharedPrefsUtil.getInstance().saveFbInfo("", "", 0)
                }
                // A full refresh redraws every card, since other rows may have lost their
                // selection.
                adapter.notifyDataSetChanged() //刷新UI
            }
            adapter.onItemClickListener.onItemClick(adapter, v, holder.position) //通知监听
        }
    }
}
