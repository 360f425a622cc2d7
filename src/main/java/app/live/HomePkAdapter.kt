/*
 * Builds rows for a home PK list on top of UAdapter. View type typeId8 inflates a PK card wired to
 * the shared callback, typeId1 inflates an empty placeholder, and other types go to the base
 * adapter.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.home.pk.PKViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.HomePkInfo

/**
 * Description: pk adapter
 */
class HomePkAdapter : UAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            ItemTypeIds.typeId8 -> PKViewHolder(parent.inflate2(R.layout.item_pk), callback = callback)
            ItemTypeIds.typeId1 -> SimpleViewHolder(parent.inflate2(R.layout.item_home_empty))
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is PKViewHolder) {
            // Only PK holders are bound, and only when the item has a pkRoom; others stay as
            // created.
            item?.pkRoom?.let { info: HomePkInfo ->
                holder.bindItem(info, position)
            }
        }
    }
}
