/*
 * Binds task rows, making each task's income button either a GO action or a label showing the
 * value earned. The fansEnabled flag, set by the owner, decides whether undone tasks not tagged
 * "assistance" can be tapped. Taps on the button are forwarded to the adapter's item click
 * listener with a shifted position.
 */
package com.velmenia.live.business.fans

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.live.GlideImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.data.been.TaskDto

class TaskListAdapter(list: MutableList<TaskDto>?) : BaseQuickAdapter<TaskDto, BaseViewHolder>(R.layout.item_task_list, list) {

    /**
     * Affects only rows bound after it changes; rows already on screen keep their state until they
     * are rebound.
     */
    var fansEnabled: Boolean = false

    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder, item: TaskDto) {

        GlideImageLoader.loadImage(item.taskIcon, helper.getView<ImageView>(R.id.task_icon))
        helper.getView<TextView>(R.id.task_name).text = item.taskName
        helper.getView<TextView>(R.id.task_des).text = item.taskDesc

        val incomeView = helper.getView<TextView>(R.id.task_income)
        incomeView.setOnClickListener(ItemClickListener(incomeView, this, item, helper))
        // A doneValue of 0 means not done. The button reads GO and is enabled for assistance tasks
        // or while fans are disabled; otherwise it gets the other background and is disabled.
        if (item.doneValue == 0) {
            incomeView.run {

                if (item.taskTag == "assistance" || !fansEnabled) {
                    setBackgroundResource(R.drawable.bt_fans_bg)
                    setTextColor(Color.parseColor("#FFFFFF"))
                    text = "GO"
                    isEnabled = true
                } else {
                    setBackgroundResource(R.drawable.bt_fans_bg_enable)
                    setTextColor(Color.parseColor("#FFFFFF"))
                    text = "GO"
                    isEnabled = false
                }
            }
        } else {
            // Done tasks show the value earned, e.g. doneValue 5 gives +5, with no background, and
            // the button is disabled.
            incomeView.run {
                setBackgroundResource(0)
                setTextColor(Color.parseColor("#FF7D82"))
                text = "+${item.doneValue}"
                isEnabled = false
            }
        }
    }


    class ItemClickListener(incomeView: TextView, adapter: TaskListAdapter, item: TaskDto, holder: BaseViewHolder) : View.OnClickListener {

        private val incomeView = incomeView
        private val adapter = adapter
        private val holder = holder

        override fun onClick(v: View?) {

            // The position is read at click time and reduced by one, so a holder at adapter
            // position 3 reports 2.
            adapter.onItemClickListener.onItemClick(adapter, incomeView, holder.adapterPosition - 1)
        }
    }
}
