/*
 * Row holder for a mic waiting list. bind() shows the avatar and nickname and stores the item in
 * itemView.tag. The accept and delete listeners, set once in init, read that tag back and report
 * the item through the callback with an event name. showActions is fixed at construction and
 * decides whether both buttons appear on every row this holder binds.
 */
package app.live

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.MicWaitingListBeen

import kotlinx.android.extensions.LayoutContainer

class MicWaitingViewHolder(override val containerView: View, private val showActions: Boolean, private val callback: (String, Any) -> Unit)
    : RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        containerView.findViewById<ImageView>(R.id.delete).setOnClickListener {
            (itemView.tag as? MicWaitingListBeen.MicWaitingItemBean)?.let {
                callback("item_live_link_mic_applying_delete_click", it)
            }
        }

        containerView.findViewById<TextView>(R.id.accept).setOnClickListener {
            (itemView.tag as? MicWaitingListBeen.MicWaitingItemBean)?.let {
                callback("item_live_link_mic_applying_accept_click", it)
            }
        }
    }

    fun bind(item: MicWaitingListBeen.MicWaitingItemBean) {
        // Listeners read the item from this tag, so a recycled row reports whatever item was bound
        // to it last.
        itemView.tag = item

        // The avatar URL is sized to 40dp converted to pixels, and the image is loaded with
        // circleCrop.
        containerView.findViewById<ImageView>(R.id.avatar).loadImage(ImageUtils.buildImageUrl(item.profilePicture, dp2px(40)),
                R.drawable.shape_oval_e8e8e8, R.drawable.shape_oval_e8e8e8, Injection.circleCrop)

        containerView.findViewById<TextView>(R.id.nickname).text = item.nickName

        // Both buttons are always shown or hidden together; no row shows only one of them.
        if (showActions) {
            containerView.findViewById<TextView>(R.id.accept).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
        } else {
            containerView.findViewById<TextView>(R.id.accept).visibility = View.GONE
            containerView.findViewById<ImageView>(R.id.delete).visibility = View.GONE
        }
    }

}
