/*
 * Adapter that creates a BlackedListViewHolder for the BlackedListViewType id and binds it with
 * the BlackListBean.ContentBean carried in each item's extra field. Other view types fall back to
 * UAdapter.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.setting.blocked.BlackedListViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.BlackListBean

class BlackedListAdapter : UAdapter() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val wrapper = getItem(position)
        when (holder) {
            is BlackedListViewHolder -> if (wrapper != null) {
                // The safe cast means an item whose extra is missing or of another type is simply
                // left unbound.
                val item = wrapper.extra as? BlackListBean.ContentBean
                if (item != null) {
                    holder.bind(item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            BlackedListViewType.id -> BlackedListViewHolder(parent.inflate2(R.layout.item_fans), callback)
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }
}
