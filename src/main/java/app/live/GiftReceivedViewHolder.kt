/*
 * Shows one received gift row: the gift image, drawn at a size taken from the row position through
 * PopularValueUtils, and the amount as an x-prefixed formatted count.
 */
package app.live

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.ReceivedGiftListBean
import kotlinx.android.extensions.LayoutContainer

class GiftReceivedViewHolder(override val containerView: View, callback: (String, Any?) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    @SuppressLint("SetTextI18n")
    fun bindGift(gift: ReceivedGiftListBean, position: Int) {
        // Each bind replaces the item view's tag with the gift and its position, so the tag
        // follows the row currently shown.
        itemView.tag = Pair(gift, position)
        val size1 = PopularValueUtils.getPopularValue(position)
        val cover = containerView.findViewById<ImageView>(R.id.cover)
        cover.loadImage(ImageUtils.buildImageUrl(gift.giftImgUrl, dp2px(60), quality = 10), size1, size1, Injection.rounded5)
        val tvNum = containerView.findViewById<TextView>(R.id.tvNum)
        tvNum.text = "x${NumberFormatter.formatCount(gift.amount)}"
    }
}
