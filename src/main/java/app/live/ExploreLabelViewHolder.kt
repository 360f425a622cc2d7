/*
 * Binds a horizontal list of live labels inside one row of a parent list, and reports label clicks
 * to the owner. The adapter is made once with an empty list, and setLabelInfos swaps its data.
 * Child clicks are forwarded through the callback with the key "item_explore_label_click" and the
 * clicked LiveLabel.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.data.been.LiveLabel
import com.velmenia.live.ui.adapter.ExploreLabelAdapter
import kotlinx.android.extensions.LayoutContainer

class ExploreLabelViewHolder(override val containerView: View,private val callback: (id: String, args: Any) -> Unit): RecyclerView.ViewHolder(containerView),LayoutContainer {

	private val adapter=ExploreLabelAdapter(ArrayList<LiveLabel>())

	init {
		val rcTags=containerView.findViewById<RecyclerView>(R.id.rc_tags)
		val linearLayoutManager=LinearLayoutManager(rcTags.context)
		linearLayoutManager.orientation=LinearLayoutManager.HORIZONTAL
		rcTags.layoutManager=linearLayoutManager
		rcTags.adapter=adapter
		rcTags.requestDisallowInterceptTouchEvent(false)

		// Only child-view click events reach here; the item at the position is cast to LiveLabel
		// before it is forwarded.
		adapter.setOnItemChildClickListener { adapter, view, position ->
			val label=adapter.getItem(position) as LiveLabel
			callback.invoke("item_explore_label_click", label)
		}
	}

	/**
	 * Replaces the entire label list each time, so rebinding a recycled holder shows only the new
	 * labels.
	 */
	fun setLabelInfos(labelInfos: List<LiveLabel>) {
		adapter.replaceData(labelInfos)
	}
}
