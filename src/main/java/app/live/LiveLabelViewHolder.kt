/*
 * Shows at most three live labels in a three-column grid and reports label taps through the
 * owner's callback. The constructor wires the grid, adapter and click listener once, and
 * updateLabels can then be called repeatedly to swap the shown labels and toggle the hint row.
 */
package app.live

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.data.been.LiveLabel
import com.velmenia.live.ui.adapter.LiveLabelAdapter
import kotlinx.android.extensions.LayoutContainer

class LiveLabelViewHolder(override val containerView: View, private val callback: (action: String, Any?) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    private val adapter = LiveLabelAdapter(ArrayList())

    init {
        with(containerView) {
            val rcRecommend = findViewById<RecyclerView>(R.id.rc_recommend)
            rcRecommend.layoutManager = GridLayoutManager(rcRecommend.context, 3)
            rcRecommend.adapter = adapter

            // Child clicks are forwarded as the action item_label_click, with the tapped LiveLabel
            // as the payload.
            adapter.setOnItemChildClickListener { adapter, view, position ->
                val data = adapter.getItem(position) as LiveLabel
                callback("item_label_click", data)
            }
        }

    }

    fun updateLabels(labelInfos: List<LiveLabel>) {
        val list = ArrayList<LiveLabel>()
        // Keeps only the first three labels, so five labels show the first three. Because subList
        // is a view, its items are copied into a fresh list.
        if (labelInfos.size > 3) {
            list.addAll(labelInfos.subList(0, 3))
        } else {
            list.addAll(labelInfos)
        }

        adapter.replaceData(list)

        val llRecommendHint = containerView.findViewById<LinearLayout>(R.id.ll_recommend_hint)
        // The hint follows the full input size: zero labels hide it, and one or more show it.
        if (labelInfos.isEmpty()) {
            llRecommendHint.visibility = View.GONE
        } else {
            llRecommendHint.visibility = View.VISIBLE
        }
    }
}
