/*
 * Binds one PK history entry to a list row. It loads a round avatar, then sets the nickname, the
 * level badge and its text, a gender icon, a result icon, the formatted income and the formatted
 * PK time. Views are looked up by id on every bind.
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
import com.velmenia.live.data.been.live.pk.LivePKHistoryInfo

class PkHistoryViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView), ViewProvider{

    override fun getView(): View = containerView


    fun bind(item: LivePKHistoryInfo) {
        // The row's tag holds the bound item, so code that has only the view can reach the entry.
        itemView.tag = item
        val view = itemView
        // The avatar URL is sized for a 40 dp view; the same oval shape is used as placeholder and
        // error image, and the image is cropped to a circle.
        val imageURL = ImageUtils.buildImageUrl(item.profilePicture, dp2px(40))
        view.findViewById<ImageView>(R.id.avatar).loadImage(imageURL, R.drawable.shape_oval_e8e8e8, R.drawable.shape_oval_e8e8e8, Injection.circleCrop)
        view.findViewById<TextView>(R.id.nickname).text = item.nickName
        view.findViewById<TextView>(R.id.level).setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(item.memberLevel))
        view.findViewById<TextView>(R.id.level).text = item.memberLevel.toString()
        // Gender 2 shows the girl icon and 1 the boy icon; any other value, such as 0, shows the
        // secret icon.
        view.findViewById<ImageView>(R.id.gender).setImageResource(when {
            item.gender == 2 -> R.mipmap.popup_biref_icon_girl
            item.gender == 1 -> R.mipmap.popup_biref_icon_boy
            else -> R.mipmap.popup_biref_icon_secret
        })
        // Result 1 shows the win icon and 2 the loss icon. Both 0 and any unknown value, such as
        // 3, show the draw icon.
        view.findViewById<ImageView>(R.id.pkResult).setImageResource(when (item.pkResult) {
            0 -> R.mipmap.live_pk_history_draw //平局
            1 -> R.mipmap.live_pk_history_win //胜利
            2 -> R.mipmap.live_pk_history_lost //失败
            else -> R.mipmap.live_pk_history_draw
        })
        view.findViewById<TextView>(R.id.coins).text = IncomeFormatter.formatIncome(item.income)
        view.findViewById<TextView>(R.id.time).text = DateFormatUtils.formatDateTime(item.pkTime)
    }
}
