/*
 * Builds rows for a private picture list. onCreateViewHolder makes a LivePrivatePicListViewHolder
 * for PrivatePicViewType.id, a SimpleViewHolder for the empty type id, and defers all other types
 * to UAdapter. onBindViewHolder passes an item's ImagesBean extra and its position to the picture
 * holder.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.home.secret.pic.LivePrivatePicListViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.secret.ImagesBean

class PrivatePicAdapter : UAdapter() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getItem(position)?.let {
            // Empty-type rows, and items whose extra is missing or is not an ImagesBean, get no
            // binding.
            if(holder is LivePrivatePicListViewHolder && it.extra != null) {
                (it.extra as? ImagesBean)?.let { bean ->
                    holder.bind(bean, position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            PrivatePicViewType.id -> LivePrivatePicListViewHolder(parent.inflate2(R.layout.item_mine_private_pic), callback)
            ItemTypeIds.emptyTypeId -> SimpleViewHolder(parent.inflate2(R.layout.item_home_empty))
            else -> return super.onCreateViewHolder(parent, viewType)
        }
    }
}
