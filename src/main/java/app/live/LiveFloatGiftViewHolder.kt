package app.live

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.live.animations.gifts.float_.LiveFloatGiftInfo
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage

/**
 * One floating gift row: the sender's avatar and name, the receiver's name with the gift name,
 * the gift image and the amount sent so far ("x3").
 */
class LiveFloatGiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(item: LiveFloatGiftInfo) {
        itemView.findViewById<ImageView>(R.id.avatar)
                .loadImage(ImageUtils.buildImageUrl(item.user.profilePicture, dp2px(36)))
        itemView.findViewById<TextView>(R.id.nickname).text = item.user.nickName
        itemView.findViewById<TextView>(R.id.info).text =
                "${item.giftReceivedUser.nickName ?: ""} ${item.gift.getGiftNameByLanguage()}"
        itemView.findViewById<ImageView>(R.id.gift)
                .loadImage(ImageUtils.buildImageUrl(item.gift.giftImgUrl, dp2px(40)))
        itemView.findViewById<TextView>(R.id.count).text = "x${item.gift.giveAmount}"
    }
}
