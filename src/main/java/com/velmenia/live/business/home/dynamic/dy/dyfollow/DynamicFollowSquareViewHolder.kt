/*
 * Fills one RecyclerView row from a DynamicSquareBean post: avatar with live badge, name, time,
 * text, location, counts, like icon, chat button and an image area. Every tap is passed to the
 * constructor callback as a string key plus a payload. bind stores the item in itemView.tag, so
 * the row click set once in init reads whichever item was bound last. The image area has three
 * layouts chosen by picture count. Tapping any picture opens a full-screen preview at that
 * picture's index.
 */
package com.velmenia.live.business.home.dynamic.dy.dyfollow

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import app.live.AppConfig
import app.live.DateUtils as DateUtils2
import app.live.ImageUtils
import app.live.AppLogger
import app.live.NumberFormatter
import cc.shinichi.library.ImagePreview
import cc.shinichi.library.bean.ImageInfo
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.dynamic.DynamicSquareBean
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_dynamic_follow_square.*

class DynamicFollowSquareViewHolder(override val containerView: View, private val callback: (String, Any) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    companion object {
        /**
         * Placeholder and error backgrounds for the images, picked in turn by image index through
         * getBackgroundRes.
         */
        val backgroundResIds = listOf(
                R.drawable.shape_rounded_5_f2f3fe,
                R.drawable.shape_rounded_5_ece9f6,
                R.drawable.shape_rounded_5_c5c1d5,
                R.drawable.shape_rounded_5_e8dcea,
                R.drawable.shape_rounded_5_fbe8eb,
                R.drawable.shape_rounded_5_fff6f8
        )
    }

    init {
        itemView.setThrottleClickListener {
            // The item is read from the tag, not captured, so a recycled holder reports its
            // current item. If bind has not run yet, the tap is ignored.
            val item = itemView.tag as? DynamicSquareBean
            item ?: return@setThrottleClickListener
            callback.invoke("item_square_click", item)
        }
    }

    fun bind(item: DynamicSquareBean) {
        itemView.tag = item

        imgv_avatar.loadImage(ImageUtils.buildImageUrl(item.profilePicture, ImageUtils.dimenToPx(40)), transform = Injection.circleCrop)

        // Only liveStatus 0 shows the badge and sends roomInfo as "item_live_click", and a null
        // roomInfo makes the tap do nothing. Any other value sends memberId as "item_info_click".
        if (item.liveStatus == 0) {
            live_status.visibility = View.VISIBLE
            // The listener is replaced on every bind, so a recycled avatar never keeps the
            // previous item's action.
            imgv_avatar.setThrottleClickListener {
                item.roomInfo?.let { callback.invoke("item_live_click", it) }
            }
        } else {
            live_status.visibility = View.GONE
            imgv_avatar.setThrottleClickListener {
                callback.invoke("item_info_click", item.memberId)
            }
        }

        tv_name.text = item.nickName

        tv_time.text = DateUtils2.formatTime(item.createTime)

        // isEmpty is true for both null and "", and either one hides the text view.
        if(TextUtils.isEmpty(item.dynamicContent)) {
            tv_content.visibility = View.GONE
        } else{
            tv_content.visibility = View.VISIBLE
            tv_content.text = item.dynamicContent
        }

        bindMultiImages(item)

        if(TextUtils.isEmpty(item.position)){
            tv_location.visibility = View.GONE
        } else{
            tv_location.visibility = View.VISIBLE
            tv_location.text = item.position
        }

        tv_seen.text = NumberFormatter.formatCount(item.dynamicViewNum)

        tv_comment.text = NumberFormatter.formatCount(item.dynamicCommentNum)

        AppLogger.log("动态: item.isPraise ${item.isPraise}")
        imgv_like.setImageResource(
                if (item.isPraise == 1) {
                    R.mipmap.icon_dynamic_liked
                } else {
                    R.mipmap.icon_dynamic_like
                })

        tv_like.text = NumberFormatter.formatCount(item.dynamicPraiseNum)
        //聊天评论按钮
        if(item.memberId == AppConfig.getInstance().userBean.id){
            chat.visibility = View.GONE
        } else{
            chat.visibility = View.VISIBLE
            chat.setThrottleClickListener {
                callback.invoke("item_chat_click", item)
            }
        }
    }

    fun showPreview(context: Context, list: ArrayList<String>, index: Int) {
        // Each URL serves as both the original and the thumbnail, so the preview loads the same
        // image for both.
        val photos = ArrayList<ImageInfo>()
        list.forEach {
            val imageInfo = ImageInfo()
            imageInfo.originUrl = it
            imageInfo.thumbnailUrl = it
            photos.add(imageInfo)
        }
        // configure and open the full-screen image preview
        with(ImagePreview.getInstance()) {
            setContext(context)
            setIndex(index)
            setImageInfoList(photos)
            setShowDownButton(false)
            setZoomTransitionDuration(500)
            start()
        }
    }

    @DrawableRes
    private fun getBackgroundRes(position: Int): Int {
        // The modulo cycles through the six backgrounds. For example, index 7 gives 7 % 6 = 1, the
        // second drawable.
        return backgroundResIds[position % backgroundResIds.size]
    }

    private fun bindMultiImages(item: DynamicSquareBean) {
        val views = arrayOf(
                imgv_multi_1,
                imgv_multi_2,
                imgv_multi_3,
                imgv_multi_4,
                imgv_multi_5,
                imgv_multi_6,
                imgv_multi_7,
                imgv_multi_8,
                imgv_multi_9
        )
        val views2 = arrayOf(
                imgv_41,
                imgv_42,
                imgv_43,
                imgv_44
        )
        // The URLs of all images are collected, not only those shown, so the preview can page
        // through the whole post.
        val list = ArrayList<String>()
        item.dynamicImgList.forEach {
            list.add(it.imgUrl)
        }

        // One image uses the large single view, and exactly four use the 2x2 block. Every other
        // count, zero included, uses the nine-slot grid; with zero, all nine slots are hidden.
        when (item.dynamicImgList.size) {
            1 -> {
                views.forEach {
                    it.visibility = View.GONE
                }
                views2.forEach {
                    it.visibility = View.GONE
                }
                // The single image always uses the second background.
                @DrawableRes val placeholder = getBackgroundRes(1)
                imgv_single.visibility = View.VISIBLE
                // The image is requested at 180dp by 180dp, while the grid tiles pass only one
                // 95dp size.
                imgv_single.loadImage(ImageUtils.buildImageUrl(item.dynamicImgList[0].imgUrl, 180.dp2px(), 180.dp2px())
                        , placeholder, placeholder, Injection.rounded5)
                imgv_single.setThrottleClickListener {
                    showPreview(containerView.context, list, 0)
                }
            }
            4 -> {
                views.forEach {
                    it.visibility = View.GONE
                }
                imgv_single.visibility = View.GONE
                // This branch runs only when the size is exactly 4, so every index of the four
                // views is in range.
                views2.forEachIndexed { index, imageView ->
                    @DrawableRes val placeholder = getBackgroundRes(index)
                    imageView.visibility = View.VISIBLE
                    imageView.loadImage(ImageUtils.buildImageUrl(item.dynamicImgList[index].imgUrl, 95.dp2px())
                            , placeholder, placeholder, Injection.rounded5)
                    imageView.setThrottleClickListener {
                        showPreview(containerView.context, list, index)
                    }
                }
            }
            else -> {
                views2.forEach {
                    it.visibility = View.GONE
                }
                imgv_single.visibility = View.GONE
                views.forEachIndexed { index, imageView ->
                    if (index < item.dynamicImgList.size) {
                        @DrawableRes val placeholder = getBackgroundRes(index)
                        imageView.visibility = View.VISIBLE
                        imageView.loadImage(ImageUtils.buildImageUrl(item.dynamicImgList[index].imgUrl, 95.dp2px())
                                , placeholder, placeholder, Injection.rounded5)
                        imageView.setThrottleClickListener {
                            showPreview(containerView.context, list, index)
                        }
                    }else{
                        imageView.visibility = View.GONE
                    }
                }
            }
        }
    }

}
