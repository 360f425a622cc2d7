/*
 * A row holder that shows live items in a nested horizontal list. setLives swaps the nested
 * adapter's data. A child-view click inside that list is passed to the row's callback as the key
 * "item_live_click" together with the clicked item.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.dy.dyfollow.DynamicFollowLiveAdapter
import com.velmenia.live.data.been.LiveListPageBean

class LiveTagsViewHolder constructor(
    private val containerView: View,
    private val callback: (String, Any?) -> Unit
) : RecyclerView.ViewHolder(containerView), ViewProvider {

    /**
     * Created empty and reused for every setLives call on this holder.
     */
    private val adapter = DynamicFollowLiveAdapter(mutableListOf())

    init {
        val layoutManager = LinearLayoutManager(containerView.findViewById<RecyclerView>(R.id.rc_tags).context)
        layoutManager.setOrientation(RecyclerView.HORIZONTAL)
        containerView.findViewById<RecyclerView>(R.id.rc_tags).layoutManager = layoutManager
        containerView.findViewById<RecyclerView>(R.id.rc_tags).adapter = adapter
        // Passing false up the parent chain leaves the outer lists free to intercept touches
        // again.
        containerView.findViewById<RecyclerView>(R.id.rc_tags).requestDisallowInterceptTouchEvent(false)
        adapter.setOnItemChildClickListener { quickAdapter, _, position ->
            val bean = quickAdapter.getItem(position) as LiveListPageBean.LiveItemPageBean
            callback.invoke("item_live_click", bean)
        }
    }

    override fun getView(): View = containerView

    fun setLives(lives: MutableList<LiveListPageBean.LiveItemPageBean>) {
        // Replaces the whole list instead of appending, so each call shows only the lives passed
        // in.
        adapter.replaceData(lives)
    }

}
