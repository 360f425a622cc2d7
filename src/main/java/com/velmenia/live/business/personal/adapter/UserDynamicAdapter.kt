/*
 * Binds each UserDynamicItem to one row of a quick-adapter list. The post's creation time is split
 * into a month-day line and a year line, and its content text is shown as is. Its image list
 * drives a grid of up to four thumbnails spread over two row containers. Taps on tv_num are
 * registered with BaseQuickAdapter's child-click mechanism rather than handled here.
 */
package com.velmenia.live.business.personal.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.data.been.dynamic.UserDynamicItem

import app.live.DateUtils
import app.live.GlideImageLoader

/**
 * The list may be null; it is passed straight to BaseQuickAdapter together with the row layout.
 */
class UserDynamicAdapter(list: List<UserDynamicItem>?) :
    BaseQuickAdapter<UserDynamicItem, BaseViewHolder>(R.layout.item_user_dynamic, list) {

    /**
     * Rows are recycled, so every branch below sets the visibility of both image containers
     * explicitly instead of relying on the layout defaults.
     */
    public override fun convert(helper: BaseViewHolder, item: UserDynamicItem) {
        helper.addOnClickListener(R.id.tv_num)
        val container1 = helper.getView<LinearLayout>(R.id.llImage1)
        val container2 = helper.getView<LinearLayout>(R.id.llImage2)
        val img1: RoundedImageView = helper.getView(R.id.iv1)
        val img2: ImageView = helper.getView<RoundedImageView>(R.id.iv2)
        val img3: ImageView = helper.getView<RoundedImageView>(R.id.iv3)
        val img4: ImageView = helper.getView<RoundedImageView>(R.id.iv4)
        val tvMonthDay: TextView = helper.getView(R.id.tv_month_day)
        val tvYear: TextView = helper.getView(R.id.tv_year)
        val tvText: TextView = helper.getView(com.velmenia.live.R.id.tv_text)
        val tvNum: TextView = helper.getView(R.id.tv_photo_count)
        tvMonthDay.text = DateUtils.formatDate(item.createTime,"MM-dd")
        tvYear.text = DateUtils.formatDate(item.createTime,"yyyy")
        tvText.text = item.dynamicContent

        // A null list hides both image rows and shows a plain 0 as the count. The inner check
        // repeats this test on a local copy, which the compiler can treat as non-null.
        if (item.imgList != null){
            val images = item.imgList
            if (images != null) {
                // The count text uses the full list size, so with six images it reports six even
                // though only four thumbnails are filled. It is skipped when mContext is null.
                mContext?.let {
                    tvNum.text = it.getString(R.string.total_picture_count,images.size)
                }
                // The size picks the layout. With 1 image, only iv1 is shown, in the first row,
                // with 8dp corners. With 2 images, iv1 and iv2 are shown and both rows are
                // visible. With 3 images, iv3 is added. With 4 or more, all four are shown and any
                // extra images are ignored. Every multi-image case uses 4dp corners on iv1.
                when (images.size) {
                    0 -> {
                        container1.visibility = View.GONE
                        container2.visibility = View.GONE
                    }
                    1 -> {
                        container1.visibility = View.VISIBLE
                        container2.visibility = View.GONE
                        img1.visibility = View.VISIBLE
                        img4.visibility = View.GONE
                        img1.cornerRadius = dp2px(8).toFloat()
                        GlideImageLoader.loadImage(images[0], img1)
                    }
                    2 -> {
                        container1.visibility = View.VISIBLE
                        container2.visibility = View.VISIBLE
                        img1.visibility = View.VISIBLE
                        img2.visibility = View.VISIBLE
                        img3.visibility = View.GONE
                        img4.visibility = View.GONE
                        img1.cornerRadius = dp2px(4).toFloat()
                        GlideImageLoader.loadImage(images[0], img1)
                        GlideImageLoader.loadImage(images[1], img2)
                    }
                    3 -> {
                        container1.visibility = View.VISIBLE
                        container2.visibility = View.VISIBLE
                        img1.visibility = View.VISIBLE
                        img2.visibility = View.VISIBLE
                        img3.visibility = View.VISIBLE
                        img4.visibility = View.GONE
                        img1.cornerRadius = dp2px(4).toFloat()
                        GlideImageLoader.loadImage(images[0], img1)
                        GlideImageLoader.loadImage(images[1], img2)
                        GlideImageLoader.loadImage(images[2], img3)
                    }
                    else -> {
                        container1.visibility = View.VISIBLE
                        container2.visibility = View.VISIBLE
                        img1.visibility = View.VISIBLE
                        img2.visibility = View.VISIBLE
                        img3.visibility = View.VISIBLE
                        img4.visibility = View.VISIBLE
                        img1.cornerRadius = dp2px(4).toFloat()
                        GlideImageLoader.loadImage(images[0], img1)
                        GlideImageLoader.loadImage(images[1], img2)
                        GlideImageLoader.loadImage(images[2], img3)
                        GlideImageLoader.loadImage(images[3], img4)
                    }
                }
            }
        }else{
            container1.visibility = View.GONE
            container2.visibility = View.GONE
            tvNum.text = 0.toString()
        }

    }

}
