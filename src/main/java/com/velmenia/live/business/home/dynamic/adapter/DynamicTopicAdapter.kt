/*
 * Shows topics as tappable "# name" chips and highlights the one equal to selectedTopic. A caller
 * can set a pending topic before data arrives. When addTopics later appends a page, it pushes the
 * selected topic and then the pending one to the front, and the pending one becomes the selection.
 * Taps are only registered here, so the host's child-click handler must call setSelectedTopic and
 * refresh the list itself.
 */
package com.velmenia.live.business.home.dynamic.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.data.been.dynamic.Topic

class DynamicTopicAdapter : BaseQuickAdapter<Topic, BaseViewHolder>(R.layout.item_dynamic_topic) {

    private var selectedTopic: Topic? = null
    /**
     * Held until the next addTopics call, which inserts it first and selects it; it is not cleared
     * afterwards, so each later addTopics call repeats this.
     */
    private var pendingTopic: Topic? = null

    fun setPendingTopic(topic: Topic?) {
        pendingTopic = topic
    }

    fun getSelectedTopic() = selectedTopic

    override fun convert(helper: BaseViewHolder, item: Topic) {
        helper.setText(R.id.tv_text, "# ${item.topicName}")
        // Uses Topic's equals; addTopics inserts the held selectedTopic instance itself, so that
        // row matches even when the fetched copy is a different object.
        if (item == selectedTopic) {
            helper.setTextColor(R.id.tv_text, Color.parseColor("#ffffff"))
            helper.setBackgroundRes(R.id.tv_text, R.drawable.bg_gradient_52b7fe_00f2fe)
        } else {
            helper.setTextColor(R.id.tv_text, Color.parseColor("#ff999999"))
            helper.setBackgroundRes(R.id.tv_text, R.drawable.shape_rounded_5_f6f6f6)
        }
        helper.addOnClickListener(R.id.tv_text)
    }

    /**
     * Only stores the value; rows repaint on their next bind, so the caller triggers the refresh.
     */
    fun setSelectedTopic(topic: Topic?) {
        selectedTopic = topic
    }

    fun addTopics(newData: ArrayList<Topic>) {
        var existingSelectedTopic: Topic? = null
        var existingPendingTopic: Topic? = null
        // Finds the fetched rows whose topicId matches the pending or selected topic, so that
        // duplicate can be dropped before the held object is inserted.
        newData.forEach {
            pendingTopic?.apply {
                if (it.topicId == topicId) {
                    existingPendingTopic = it
                }
            }
            selectedTopic?.apply {
                if (it.topicId == topicId) {
                    existingSelectedTopic = it
                }
            }
        }
        // Move the selected topic, then the pending one, to the front of the list
        selectedTopic?.apply {
            existingSelectedTopic?.apply {
                newData.remove(this)
            }
            // Inserted even when no match was found; for example, data [A,B,C] with B selected and
            // nothing pending becomes [B,A,C].
            newData.add(0, this)
        }
        pendingTopic?.apply {
            existingPendingTopic?.apply {
                newData.remove(this)
            }
            // Goes ahead of the selected topic: with pending P, the example becomes [P,B,A,C] and
            // P is now the selection.
            newData.add(0, this)
            selectedTopic = this
        }
        // Appends to the existing data, so rows from earlier pages stay, including any that match
        // a topic just moved to the front of this page.
        data.addAll(newData)
        notifyDataSetChanged()
    }
}
