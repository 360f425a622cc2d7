/*
 * Binds a DynamicSquareBean to one RecyclerView row: author avatar and name, follow badge, time,
 * text, location, view, comment and like counts, and a grid of images. Every tap is reported
 * through the callback as a string key plus a payload, so the owner decides what to do. The bean
 * is stored in itemView.tag so that the whole-row listener, set once in init, always sees the item
 * bound most recently. Child views are found through findCachedViewById, which remembers each
 * lookup for the life of the holder. Tapping an image opens a full-screen preview of all of the
 * item's images.
 */
package com.velmenia.live.business.home.dynamic.dy.dyall

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.live.DateUtils as DateUtils2
import app.live.ImageUtils
import app.live.NumberFormatter
import app.live.ViewProvider
import cc.shinichi.library.ImagePreview
import cc.shinichi.library.bean.ImageInfo
import com.makeramen.roundedimageview.RoundedImageView
import com.ruffian.library.widget.RTextView
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.dynamic.DynamicSquareBean

/**
 * View Holder for the all square dynamics page.
 */
class DynamicAllSquareViewHolder(private val containerView: View,
                                 private val callback: (String, Any?) -> Unit
)
    : RecyclerView.ViewHolder(containerView), ViewProvider {

    // Child views already looked up, by id
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns the row's root view, the same view passed to the ViewHolder constructor.
     */
    override fun getView(): View? = containerView

    init {
        // Set once per holder rather than in bind, so it reads the tag when clicked instead of
        // capturing one bean. Before the first bind the tag is not a DynamicSquareBean, so the
        // click is ignored.
        itemView.setThrottleClickListener {
            itemView.tag.let {
                if (it is DynamicSquareBean) {
                    callback("item_square_click", it)
                }
            }
        }
    }

    /**
     * Each visibility and listener is set again on every call because holders are recycled. A
     * branch that skipped one would leave the previous item's state showing.
     */
    fun bind(item: DynamicSquareBean) {
        itemView.tag = item
        (findCachedViewById(R.id.imgv_avatar) as RoundedImageView).loadImage(ImageUtils.buildImageUrl(item.profilePicture, ImageUtils.dimenToPx(40)),
                transform = Injection.circleCrop)
        // A liveStatus of 0 shows the live badge, and an avatar tap sends roomInfo as
        // "item_live_click". Any other value hides the badge, and the tap sends memberId as
        // "item_info_click".
        if (item.liveStatus == 0) {
            (findCachedViewById(R.id.live_status) as ConstraintLayout).visibility = View.VISIBLE
            (findCachedViewById(R.id.imgv_avatar) as RoundedImageView).setThrottleClickListener { callback("item_live_click", item.roomInfo) }
        } else {
            (findCachedViewById(R.id.live_status) as ConstraintLayout).visibility = View.GONE
            (findCachedViewById(R.id.imgv_avatar) as RoundedImageView).setThrottleClickListener { callback("item_info_click", item.memberId) }
        }
        (findCachedViewById(R.id.tv_name) as TextView).text = item.nickName
        (findCachedViewById(R.id.status_follow) as RTextView).visibility = if (item.isFollowMember == 0) View.VISIBLE else View.GONE
        (findCachedViewById(R.id.tv_time) as TextView).text = DateUtils2.formatTime(item.createTime)
        // TextUtils.isEmpty is true for both null and "", so either case hides the view instead of
        // leaving an empty block.
        if (TextUtils.isEmpty(item.dynamicContent)) {
            (findCachedViewById(R.id.tv_content) as TextView).visibility = View.GONE
        } else {
            (findCachedViewById(R.id.tv_content) as TextView).visibility = View.VISIBLE
            (findCachedViewById(R.id.tv_content) as TextView).text = item.dynamicContent
        }
        bindImages(item)
        // Follows the same hide-when-empty rule as the content text.
        if (TextUtils.isEmpty(item.position)) {
            (findCachedViewById(R.id.tv_location) as TextView).visibility = View.GONE
        } else {
            (findCachedViewById(R.id.tv_location) as TextView).visibility = View.VISIBLE
            (findCachedViewById(R.id.tv_location) as TextView).text = item.position
        }
        (findCachedViewById(R.id.tv_seen) as TextView).text = NumberFormatter.formatCount(item.dynamicViewNum)
        (findCachedViewById(R.id.tv_comment) as TextView).text = NumberFormatter.formatCount(item.dynamicCommentNum)
        (findCachedViewById(R.id.imgv_like) as ImageView).setImageResource(if (item.isPraise == 1) R.mipmap.icon_dynamic_liked else R.mipmap.icon_dynamic_like)
        (findCachedViewById(R.id.tv_like) as TextView).text = NumberFormatter.formatCount(item.dynamicPraiseNum)
        (findCachedViewById(R.id.status_follow) as RTextView).setThrottleClickListener { callback("item_follow_click", item) }
        (findCachedViewById(R.id.chat_dy_all) as RTextView).setThrottleClickListener { callback("item_chat_click", item) }
    }

    /**
     * Picks a layout from the exact image count. One image uses the single view, and exactly four
     * use the four-view set. Any other count, including 0, 2, 3 and more than nine, uses the nine
     * slots: the first n are shown and the rest hidden. For example, 3 images show slots 0–2 and
     * hide 3–8, and 0 images hide everything.
     */
    fun bindImages(bean: DynamicSquareBean) {
        val imgMultis = intArrayOf(
                R.id.imgv_multi_1,
                R.id.imgv_multi_2,
                R.id.imgv_multi_3,
                R.id.imgv_multi_4,
                R.id.imgv_multi_5,
                R.id.imgv_multi_6,
                R.id.imgv_multi_7,
                R.id.imgv_multi_8,
                R.id.imgv_multi_9
        ).map {
            findCachedViewById(it) as ImageView
        }

        val imgMultis2 = intArrayOf(
                R.id.imgv_41,
                R.id.imgv_42,
                R.id.imgv_43,
                R.id.imgv_44
        ).map {
            findCachedViewById(it) as ImageView
        }

        // Holds every URL in list order, so a slot index is also its position in the preview. With
        // more than nine images, the preview still holds them all.
        val previewUrls = ArrayList<String>()
        bean.dynamicImgList.forEach {
            previewUrls.add(it.imgUrl)
        }

        when (bean.dynamicImgList.size) {
            1 -> {
                imgMultis.forEach { it.visibility = View.GONE }
                imgMultis2.forEach { it.visibility = View.GONE }
                // The single image uses placeholder index 1, while the grid layouts start their
                // placeholders at index 0.
                val bgResId = getBgResId(1)
                (findCachedViewById(R.id.imgv_single) as ImageView).visibility = View.VISIBLE
                (findCachedViewById(R.id.imgv_single) as ImageView).loadImage(ImageUtils.buildImageUrl(bean.dynamicImgList[0].imgUrl, dp2px(180), dp2px(180)),
                        bgResId, bgResId, Injection.rounded5)
                (findCachedViewById(R.id.imgv_single) as ImageView).setThrottleClickListener { previewImages(containerView.context, previewUrls, 0) }
            }

            4 -> {
                imgMultis.forEach { it.visibility = View.GONE }
                (findCachedViewById(R.id.imgv_single) as ImageView).visibility = View.GONE
                // This branch is only reached when the list size is 4, so dynamicImgList[i] is
                // valid for all four views.
                imgMultis2.forEachIndexed { i, imgv ->
                    val bgResId = getBgResId(i)
                    imgv.visibility = View.VISIBLE
                    imgv.loadImage(ImageUtils.buildImageUrl(bean.dynamicImgList[i].imgUrl, dp2px(95)), bgResId, bgResId, Injection.rounded5)
                    // Each lambda captures its own i, so tapping the third view opens the preview
                    // at index 2.
                    imgv.setThrottleClickListener { previewImages(containerView.context, previewUrls, i) }
                }
            }

            else -> {
                (findCachedViewById(R.id.imgv_single) as ImageView).visibility = View.GONE
                imgMultis2.forEach { it.visibility = View.GONE }
                // Each slot is shown or hidden on every bind, so slots used by a longer earlier
                // item do not stay visible.
                imgMultis.forEachIndexed { i, imgv ->
                    if (i < bean.dynamicImgList.size) {
                        val bgResId = getBgResId(i)
                        imgv.visibility = View.VISIBLE
                        imgv.loadImage(ImageUtils.buildImageUrl(bean.dynamicImgList[i].imgUrl, dp2px(95)), bgResId, bgResId, Injection.rounded5)
                        imgv.setThrottleClickListener { previewImages(containerView.context, previewUrls, i) }
                    } else {
                        imgv.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Uses the same URL as both the original and the thumbnail for each entry, then starts the
     * viewer at index.
     */
    private fun previewImages(context: Context, previewUrls: List<String>, index: Int) {
        val imageInfoList = ArrayList<ImageInfo>()
        previewUrls.forEach { url ->
            val imageInfo = ImageInfo()
            imageInfo.originUrl = url
            imageInfo.thumbnailUrl = url
            imageInfoList.add(imageInfo)
        }

        val imagePreview = ImagePreview.getInstance()
        imagePreview.setContext(context)
        // 设置从第几张开始看（索引从0开始）
        imagePreview.setIndex(index)
        // 使用ImageInfo
        imagePreview.setImageInfoList(imageInfoList)
        // Hides the download button, sets three zoom levels (1, 3, 8) and a 500 ms zoom
        // transition.
        imagePreview.setShowDownButton(false)

        imagePreview.setScaleLevel(1, 3, 8)

        imagePreview.setZoomTransitionDuration(500)

        imagePreview.start()
    }

    /**
     * Cycles through the six backgrounds by modulo, so i = 7 gives 7 % 6 = 1, the second drawable.
     */
    private fun getBgResId(i: Int): Int {
        return bgDrawableIds[i % bgDrawableIds.size]
    }

    /**
     * Creates the map on first use. A found view is stored and reused on later calls. When
     * findViewById returns null, null is stored, and the null check makes the next call look the
     * id up again.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        if (cached == null) {
            cached = containerView.findViewById(id)
            viewCache!![id] = cached
        }
        return cached
    }

    companion object {

        /**
         * Background drawables shown while grid images load, one chosen per slot.
         */
        private val bgDrawableIds = listOf(
                R.drawable.shape_rounded_5_f2f3fe,
                R.drawable.shape_rounded_5_ece9f6,
                R.drawable.shape_rounded_5_c5c1d5,
                R.drawable.shape_rounded_5_e8dcea,
                R.drawable.shape_rounded_5_fbe8eb,
                R.drawable.shape_rounded_5_fff6f8)
    }
}
