/*
 * Binds one nearby-feed bean to the row layout through the synthetic view references of
 * LayoutContainer. bind fills in the avatar, nickname, age/gender badge, distance, post text, a
 * three-thumbnail strip and a live indicator. It then wires throttled clicks that pass the bean to
 * callback with a string action key. Visibility is set in both branches because a recycled holder
 * keeps the previous row's state.
 */
package com.velmenia.live.business.home.dynamic.dy.dynearby

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.live.AgeCalculator
import app.live.ImageUtils
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.dynamic.NearByBean
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_nearby_list.*

class NearByListViewHolder(override val containerView: View, private val callback: (String, Any) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    // Runs on every rebind, and the listeners are replaced each time, so a click reports the
    // current row's bean.
    @SuppressLint("SetTextI18n")
    fun bind(item: NearByBean) {
        // Stores the bean on the root view so code holding only the view can recover the item.
        itemView.tag = item
        imageView_nearby_head.loadImage(ImageUtils.buildImageUrl(item.profilePicture, dp2px(40)), transform = Injection.circleCrop)
        txt_nearby_nickname.text = item.nickName
        // isAgeNull is true for a null or empty birthday, which leaves the badge blank; otherwise
        // birthday is parsed as a Long and the computed age is shown.
        val isAgeNull = if (TextUtils.isEmpty(item.birthday)){
            txt_nearby_gender.text = ""
            true
        }else{
            txt_nearby_gender.text = AgeCalculator.calculateAge(item.birthday!!.toLong()).toString() +""
            false
        }

        // 背景根据性别以及是否显示年龄决定
        txt_nearby_gender.setBackgroundResource(when {
            // gender 2 picks the girl artwork, 1 the boy artwork and any other value the secret
            // one; the icon variant is used for a blank badge and the bg variant sits behind an
            // age.
            item.gender == 2 -> if (isAgeNull) R.mipmap.popup_biref_icon_girl else R.mipmap.new_woman_bg
            item.gender == 1 -> if (isAgeNull) R.mipmap.popup_biref_icon_boy else R.mipmap.new_man_bg
            else -> if (isAgeNull) R.mipmap.popup_biref_icon_secret else R.mipmap.new_secrete_bg
        })
        // A null distance leaves the label untouched; values below 1 show "<1km" (0.4 gives <1km),
        // and others get a km suffix (3.5 gives 3.5km).
        item.distance?.let {
            if (it.toFloat() == 0F || it.toFloat() < 1F) {
                txt_nearby_location.text = "<1km"
            } else {
                txt_nearby_location.text = "${item.distance}km"
            }
        }

        if (item.dynamicContent == null) {
            txt_nearby_desc.visibility = View.GONE
        } else {
            txt_nearby_desc.visibility = View.VISIBLE

        }
        txt_nearby_desc.text = item.dynamicContent

        // Only a list of exactly three shows thumbnails; null, one, two or more than three entries
        // hide all four views, and imageView_nearby_single stays hidden in every case.
        if (item.dynamicImgList == null) {
            imageView_nearby_single.visibility = View.GONE
            imageView_nearby_one.visibility = View.GONE
            imageView_nearby_two.visibility = View.GONE
            imageView_nearby_three.visibility = View.GONE
        } else {
            item.dynamicImgList?.let { dynamicImgList ->
                if (dynamicImgList.size == 1) {
                    imageView_nearby_single.visibility = View.GONE
                    imageView_nearby_one.visibility = View.GONE
                    imageView_nearby_two.visibility = View.GONE
                    imageView_nearby_three.visibility = View.GONE
                } else if (dynamicImgList.size == 2) {
                    imageView_nearby_single.visibility = View.GONE
                    imageView_nearby_one.visibility = View.GONE
                    imageView_nearby_two.visibility = View.GONE
                    imageView_nearby_three.visibility = View.GONE
                } else if (dynamicImgList.size == 3) {
                    imageView_nearby_single.visibility = View.GONE
                    imageView_nearby_one.visibility = View.VISIBLE
                    imageView_nearby_two.visibility = View.VISIBLE
                    imageView_nearby_three.visibility = View.VISIBLE
                    // Each thumbnail is requested at a third of the screen width with quality 10
                    // and rounded 8 corners, and the grey rounded shape is shown while loading and
                    // on error.
                    imageView_nearby_one.loadImage(ImageUtils.buildImageUrl(dynamicImgList[0].imgUrl, Injection.screenWidthDivide3, quality = 10),
                            placeholder = R.drawable.shape_rounded_8_f6f6f6,
                            error = R.drawable.shape_rounded_8_f6f6f6,
                            transform = Injection.rounded8
                            )
                    imageView_nearby_two.loadImage(ImageUtils.buildImageUrl(dynamicImgList[1].imgUrl, Injection.screenWidthDivide3, quality = 10),
                            placeholder = R.drawable.shape_rounded_8_f6f6f6,
                            error = R.drawable.shape_rounded_8_f6f6f6,
                            transform = Injection.rounded8)
                    imageView_nearby_three.loadImage(ImageUtils.buildImageUrl(dynamicImgList[2].imgUrl, Injection.screenWidthDivide3, quality = 10),
                            placeholder = R.drawable.shape_rounded_8_f6f6f6,
                            error = R.drawable.shape_rounded_8_f6f6f6,
                            transform = Injection.rounded8)
                } else {
                    imageView_nearby_single.visibility = View.GONE
                    imageView_nearby_one.visibility = View.GONE
                    imageView_nearby_two.visibility = View.GONE
                    imageView_nearby_three.visibility = View.GONE
                }
            }
        }

        if (item.liveStatus == 0) {
            ll_nearby_isOpenStatus.visibility = View.VISIBLE
        } else {
            ll_nearby_isOpenStatus.visibility = View.GONE
        }

        // The chat button and con_right both send item_click_message, while the avatar sends
        // item_click_live.
        txt_nearby_chat.setThrottleClickListener {
            callback("item_click_message", item)
        }

        con_right.setThrottleClickListener {
            callback("item_click_message", item)
        }
        imageView_nearby_head.setThrottleClickListener {
            callback("item_click_live", item)
        }
    }

}
