/*
 * Renders one daily mission row in a RecyclerView. bind stores the item in itemView.tag, so the
 * single throttled click listener set in init passes whichever item is currently bound to the
 * callback. bind then fills the title with a colored step counter, the button label and the joined
 * gift list. Finally it chooses which of four action views is visible from missionFlag,
 * clickAction and leftBroadcastCount. Views are looked up by id on every bind, and each branch
 * sets the visibility of the views it owns, because a recycled holder keeps the previous row's
 * state.
 */
package com.velmenia.live.business.live.task

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.ViewProvider
import com.ruffian.library.widget.RTextView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.task.DayMissionBean

class LiveBroadcasterTaskViewHolder(
    private val containerView: View,
    callback: (DayMissionBean.MissionListBean) -> Unit
) :
    RecyclerView.ViewHolder(containerView), ViewProvider {

    override fun getView(): View = containerView

    /**
     * The tag is read at click time rather than captured here, so rebinding needs no new listener;
     * a missing or differently typed tag makes the click do nothing.
     */
    init {
        itemView.setThrottleClickListener {
            (itemView.tag as? DayMissionBean.MissionListBean)?.let(callback)
        }
    }

    fun bind(item: DayMissionBean.MissionListBean) {
        itemView.tag = item
        containerView.apply {
            findViewById<TextView>(R.id.txt_livebroadcastertask_name).text = buildTitleText(item)
            // The label is set even when the go view is later hidden by updateActionButtons.
            findViewById<RTextView>(R.id.rtv_action_go).text = item.buttonName
            findViewById<TextView>(R.id.txt_livebroadcastertask_exp).text = formatGiftDetail(item.giftDetail)
            updateActionButtons(item.missionFlag,item.leftBroadcastCount, item.clickAction)
        }
    }

    private fun buildTitleText(dataBean: DayMissionBean.MissionListBean): SpannableString {
        // The counter appears only for multi-step missions, e.g. missionStep 3 and currentStep 1
        // give "(1/3)"; missionStep 1 gives no suffix.
        val currentStepText = if (dataBean.missionStep > 1) "(${dataBean.currentStep}/${dataBean.missionStep})" else ""
        val text = "${dataBean.missionTitle}${currentStepText}"
        val spanText = SpannableString(text)
        val color = ForegroundColorSpan(Color.parseColor("#32CEFE"))
        // The span starts where missionTitle ends, so only the counter is colored; with no
        // counter, start equals length and nothing is colored.
        spanText.setSpan(color, dataBean.missionTitle.length, spanText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanText
    }

    /**
     * Entries become "name*count" separated by " , ", e.g. two gifts give "Rose*2 , Ring*1"; a
     * null or empty list yields an empty string.
     */
    private fun formatGiftDetail(giftDetail: List<DayMissionBean.MissionListBean.GiftDetailBean>?): String {
        val sb = StringBuilder()
        giftDetail?.let {
            repeat(it.size) { i ->
                sb.append("${it[i].giftName}*${it[i].giftCount}")
                if (i < it.size - 1) {
                    sb.append(" , ")
                }
            }
        }
        return sb.toString()
    }

    private fun updateActionButtons(missionFlag: Int, leftBroadcastCount: Int, clickAction: Int) {
        // Flag 0 shows only the complete view and 3 only the collected view, while 1 and 2 hide
        // both and leave go versus no-time to updateGoButtons; any other value changes nothing, so
        // views keep the visibility from the previous bind.
        when (missionFlag) {
            0 -> {     //完成
                containerView.findViewById<RTextView>(R.id.rtv_action_complete).visibility = View.VISIBLE

                containerView.findViewById<RTextView>(R.id.rtv_action_go).visibility = View.GONE
                containerView.findViewById<RTextView>(R.id.rtv_action_go_no_time).visibility = View.GONE
                containerView.findViewById<RTextView>(R.id.rtv_action_collected).visibility = View.GONE
            }
            1 -> {
                containerView.findViewById<RTextView>(R.id.rtv_action_complete).visibility = View.GONE
                containerView.findViewById<RTextView>(R.id.rtv_action_collected).visibility = View.GONE

                updateGoButtons(leftBroadcastCount, clickAction)
            }
            2 -> {     //前往
                containerView.findViewById<RTextView>(R.id.rtv_action_complete).visibility = View.GONE
                containerView.findViewById<RTextView>(R.id.rtv_action_collected).visibility = View.GONE

                updateGoButtons(leftBroadcastCount, clickAction)
            }
            3 -> {     //已领取
                containerView.findViewById<RTextView>(R.id.rtv_action_complete).visibility = View.GONE
                containerView.findViewById<RTextView>(R.id.rtv_action_go).visibility = View.GONE
                containerView.findViewById<RTextView>(R.id.rtv_action_go_no_time).visibility = View.GONE
                containerView.findViewById<RTextView>(R.id.rtv_action_collected).visibility = View.VISIBLE
            }
        }
    }

    private fun updateGoButtons(leftBroadcastCount: Int, clickAction: Int) {
        // Only clickAction 1 with leftBroadcastCount exactly 0 shows the no-time view; any other
        // count, including negative, and every other clickAction show the go view.
        if (clickAction == 1) { //时长任务
            if (leftBroadcastCount == 0) {
                containerView.findViewById<RTextView>(R.id.rtv_action_go).visibility = View.GONE
                containerView.findViewById<RTextView>(R.id.rtv_action_go_no_time).visibility = View.VISIBLE
            } else {
                containerView.findViewById<RTextView>(R.id.rtv_action_go).visibility = View.VISIBLE
                containerView.findViewById<RTextView>(R.id.rtv_action_go_no_time).visibility = View.GONE
            }
        } else {
            containerView.findViewById<RTextView>(R.id.rtv_action_go).visibility = View.VISIBLE
            containerView.findViewById<RTextView>(R.id.rtv_action_go_no_time).visibility = View.GONE
        }
    }
}
