/*
 * Shows the top three entries of a rank list in one row, each in a slot of views whose ids end in
 * 1, 2 or 3. bindRanks stores each entry as the tag of its slot's container view. It then either
 * hides that slot's views or fills them with avatar, head frame, nickname, gender, level and coin
 * total. The click listeners set up in init read those tags at click time and pass the RankInfo to
 * the callback under the key "adapter_item_clicked", so clicks report nothing until bindRanks has
 * run. Every view lookup goes through findCachedViewById, which keeps found views in viewCache.
 */
package app.live

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.data.been.live.multiaudio.RankInfo
import kotlinx.android.extensions.LayoutContainer

/**
 * SetTextI18n is suppressed because the coin label in bindRanks is built by string concatenation.
 */
@SuppressLint("SetTextI18n")
class RankViewHolder(
    override val containerView: View,
    private val callback: (String, Any)->Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer{

    // views found by id, kept after the first lookup
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The listeners are set once per holder. Each reads its slot's tag only when clicked, so
     * rebinding changes what is reported without registering listeners again. A null or
     * non-RankInfo tag makes the click do nothing.
     */
    init {
        findCachedViewById(R.id.rank1)!!.setOnClickListener {
            (findCachedViewById(R.id.rank1)!!.tag as? RankInfo)?.let {
                callback("adapter_item_clicked", it)
            }
        }

        findCachedViewById(R.id.rank2)!!.setOnClickListener {
            (findCachedViewById(R.id.rank2)!!.tag as? RankInfo)?.let {
                callback("adapter_item_clicked", it)
            }
        }

        findCachedViewById(R.id.rank3)!!.setOnClickListener {
            (findCachedViewById(R.id.rank3)!!.tag as? RankInfo)?.let {
                callback("adapter_item_clicked", it)
            }
        }
    }

    /**
     * Expects the list in rank order: index 0 fills slot 1, index 1 fills slot 2 and index 2 fills
     * slot 3, and entries past the third are ignored. For example, a two-entry list fills slots 1
     * and 2, hides every view of slot 3 and sets its tag to null, so clicks on slot 3 report
     * nothing.
     */
    fun bindRanks(item: List<RankInfo>) {
        // The whole list is kept on the item view, while each slot's container tag holds only its
        // own entry.
        itemView.tag = item
        val rank1 = item.firstOrNull()
        // The tag is set even when null, so a recycled holder does not keep reporting an entry
        // from a previous list.
        findCachedViewById(R.id.rank1)!!.tag = rank1
        // Hiding every view of an empty slot also keeps stale data from a recycled holder off the
        // screen.
        if(rank1 == null){
            findCachedViewById(R.id.avatarTop1)!!.visibility = View.GONE
            findCachedViewById(R.id.avatarBorder1)!!.visibility = View.GONE
            findCachedViewById(R.id.avatarPos1)!!.visibility = View.GONE
            findCachedViewById(R.id.nickname1)!!.visibility = View.GONE
            findCachedViewById(R.id.gender1)!!.visibility = View.GONE
            findCachedViewById(R.id.level1)!!.visibility = View.GONE
            findCachedViewById(R.id.coinsValue1)!!.visibility = View.GONE
        }else{
            findCachedViewById(R.id.avatarTop1)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.avatarBorder1)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.avatarPos1)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.nickname1)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.gender1)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.level1)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.coinsValue1)!!.visibility = View.VISIBLE

            (findCachedViewById(R.id.avatarTop1) as RoundedImageView).loadImage(ImageUtils.buildImageUrl(rank1.receiveProfilePicture, ImageUtils.dimenToPx(75)))
            // The head frame is shown only for a non-empty headframeUrl, overriding the VISIBLE
            // set above. The first-place avatar is requested at dimenToPx(75), larger than the 64
            // used for slots 2 and 3, and every frame uses 100.
            if(!rank1.headframeUrl.isNullOrEmpty()){
                findCachedViewById(R.id.avatarBorder1)!!.visibility = View.VISIBLE
                (findCachedViewById(R.id.avatarBorder1) as ImageView).loadImage(ImageUtils.buildImageUrl(rank1.headframeUrl, ImageUtils.dimenToPx(100)))
            }else{
                findCachedViewById(R.id.avatarBorder1)!!.visibility = View.GONE
            }
            (findCachedViewById(R.id.nickname1) as TextView).text = rank1.receiveMemberNickName
            (findCachedViewById(R.id.nickname1) as TextView).setTextColor(
                parseColor(
                    VipBadgeHelper.getVipColorHex(
                        rank1.vipLevel,
                        true,
                        "#333333")
                )
            )
            (findCachedViewById(R.id.gender1) as ImageView).setImageResource(if (rank1.gender == 2) R.mipmap.popup_biref_icon_girl else if (rank1.gender == 1) R.mipmap.popup_biref_icon_boy else R.mipmap.popup_biref_icon_secret)
            // Gender 2 picks the girl icon, 1 the boy icon, and any other value the secret icon.
            // The level badge background and its number both come from memberLevel. The coin label
            // is totalNumber, a space, then R.string.coins; for example, 1200 gives "1200 "
            // followed by that string.
            findCachedViewById(R.id.level1)!!.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(rank1.memberLevel))
            (findCachedViewById(R.id.level1) as TextView).text = rank1.memberLevel.toString()
            (findCachedViewById(R.id.coinsValue1) as TextView).text = "${rank1.totalNumber} ${findCachedViewById(R.id.coinsValue1)!!.context.resources.getString(R.string.coins)}"
        }

        // Slot 2 repeats slot 1's steps. The size check turns a list shorter than two into an
        // empty slot instead of an IndexOutOfBoundsException.
        val rank2 = if (item.size > 1) item[1] else null
        findCachedViewById(R.id.rank2)!!.tag = rank2
        if(rank2 == null){
            findCachedViewById(R.id.avatarTop2)!!.visibility = View.GONE
            findCachedViewById(R.id.avatarBorder2)!!.visibility = View.GONE
            findCachedViewById(R.id.avatarPos2)!!.visibility = View.GONE
            findCachedViewById(R.id.nickname2)!!.visibility = View.GONE
            findCachedViewById(R.id.gender2)!!.visibility = View.GONE
            findCachedViewById(R.id.level2)!!.visibility = View.GONE
            findCachedViewById(R.id.coinsValue2)!!.visibility = View.GONE
        }else{
            findCachedViewById(R.id.avatarTop2)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.avatarBorder2)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.avatarPos2)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.nickname2)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.gender2)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.level2)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.coinsValue2)!!.visibility = View.VISIBLE
            (findCachedViewById(R.id.avatarTop2) as RoundedImageView).loadImage(ImageUtils.buildImageUrl(rank2.receiveProfilePicture, ImageUtils.dimenToPx(64)))
            if(!rank2.headframeUrl.isNullOrEmpty()){
                findCachedViewById(R.id.avatarBorder2)!!.visibility = View.VISIBLE
                (findCachedViewById(R.id.avatarBorder2) as ImageView).loadImage(ImageUtils.buildImageUrl(rank2.headframeUrl, ImageUtils.dimenToPx(100)))
            }else{
                findCachedViewById(R.id.avatarBorder2)!!.visibility = View.GONE
            }
            (findCachedViewById(R.id.nickname2) as TextView).text = rank2.receiveMemberNickName
            (findCachedViewById(R.id.nickname2) as TextView).setTextColor(
                parseColor(
                    VipBadgeHelper.getVipColorHex(
                        rank2.vipLevel,
                        true,
                        "#333333")
                )
            )
            (findCachedViewById(R.id.gender2) as ImageView).setImageResource(if (rank2.gender == 2) R.mipmap.popup_biref_icon_girl else if (rank2.gender == 1) R.mipmap.popup_biref_icon_boy else R.mipmap.popup_biref_icon_secret)
            findCachedViewById(R.id.level2)!!.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(rank2.memberLevel))
            (findCachedViewById(R.id.level2) as TextView).text = rank2.memberLevel.toString()
            (findCachedViewById(R.id.coinsValue2) as TextView).text = "${rank2.totalNumber} ${findCachedViewById(R.id.coinsValue2)!!.context.resources.getString(R.string.coins)}"
        }

        // Slot 3 works the same way and needs at least three entries.
        val rank3 = if (item.size > 2) item[2] else null
        findCachedViewById(R.id.rank3)!!.tag = rank3
        if(rank3 == null){
            findCachedViewById(R.id.avatarTop3)!!.visibility = View.GONE
            findCachedViewById(R.id.avatarBorder3)!!.visibility = View.GONE
            findCachedViewById(R.id.avatarPos3)!!.visibility = View.GONE
            findCachedViewById(R.id.nickname3)!!.visibility = View.GONE
            findCachedViewById(R.id.gender3)!!.visibility = View.GONE
            findCachedViewById(R.id.level3)!!.visibility = View.GONE
            findCachedViewById(R.id.coinsValue3)!!.visibility = View.GONE
        }else{
            findCachedViewById(R.id.avatarTop3)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.avatarBorder3)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.avatarPos3)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.nickname3)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.gender3)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.level3)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.coinsValue3)!!.visibility = View.VISIBLE
            (findCachedViewById(R.id.avatarTop3) as RoundedImageView).loadImage(ImageUtils.buildImageUrl(rank3.receiveProfilePicture, ImageUtils.dimenToPx(64)))
            if(!rank3.headframeUrl.isNullOrEmpty()){
                findCachedViewById(R.id.avatarBorder3)!!.visibility = View.VISIBLE
                (findCachedViewById(R.id.avatarBorder3) as ImageView).loadImage(ImageUtils.buildImageUrl(rank3.headframeUrl, ImageUtils.dimenToPx(100)))
            }else{
                findCachedViewById(R.id.avatarBorder3)!!.visibility = View.GONE
            }
            (findCachedViewById(R.id.nickname3) as TextView).text = rank3.receiveMemberNickName
            (findCachedViewById(R.id.nickname3) as TextView).setTextColor(
                parseColor(
                    VipBadgeHelper.getVipColorHex(
                        rank3.vipLevel,
                        true,
                        "#333333")
                )
            )
            (findCachedViewById(R.id.gender3) as ImageView).setImageResource(if (rank3.gender == 2) R.mipmap.popup_biref_icon_girl else if (rank3.gender == 1) R.mipmap.popup_biref_icon_boy else R.mipmap.popup_biref_icon_secret)
            findCachedViewById(R.id.level3)!!.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(rank3.memberLevel))
            (findCachedViewById(R.id.level3) as TextView).text = rank3.memberLevel.toString()
            (findCachedViewById(R.id.coinsValue3) as TextView).text = "${rank3.totalNumber} ${findCachedViewById(R.id.coinsValue3)!!.context.resources.getString(R.string.coins)}"
        }
    }

    /**
     * Returns the view for an id inside containerView, creating the cache on first use and storing
     * each lookup result. A null result is stored too but fails the null check on later calls. So
     * an id absent from the layout is searched again on every call, and the !! at the call sites
     * throws for it.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = containerView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

}
