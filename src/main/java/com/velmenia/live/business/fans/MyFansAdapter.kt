/*
 * Fills each row of a fan list from a FansTopDto: avatar, optional head frame, join time, nickname
 * tinted by VIP level and a fan-brand card. BaseQuickAdapter inflates item_my_fans and calls
 * convert for each bound row with the item at that position, so every view touched here must be
 * set in every call to override recycled state.
 */
package com.velmenia.live.business.fans

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.live.ImageUtils
import app.live.VipBadgeHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.FansTopDto
import com.velmenia.live.ui.widget.FansCardView

class MyFansAdapter(list: List<FansTopDto>?):BaseQuickAdapter<FansTopDto,BaseViewHolder>(R.layout.item_my_fans, list) {
    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder, item: FansTopDto) {
        helper.run {
            // The avatar URL is built from profilePicture for a 32dp size converted to pixels,
            // with quality 10.
            getView<ImageView>(R.id.avatar).loadImage(ImageUtils.buildImageUrl(item.profilePicture, dp2px(32), quality = 10))
            val url = item.headframeUrl
            // The frame shows only when headframeUrl is non-null and non-empty. Otherwise it
            // becomes INVISIBLE rather than GONE, so it keeps its layout space and the row does
            // not reflow.
            if (!(url.isNullOrEmpty() || url.length <= 0)) {
                getView<ImageView>(R.id.headframe).visibility = View.VISIBLE
                getView<ImageView>(R.id.headframe).loadImage(ImageUtils.buildImageUrl(item.headframeUrl, dp2px(43), quality = 10))
            } else {
                getView<ImageView>(R.id.headframe).visibility = View.INVISIBLE
            }
            getView<TextView>(R.id.tvAddTime).text = item.addTime
            getView<TextView>(R.id.name).text = item.nickName
            // The hex string VipBadgeHelper gives for vipLevel, with "#333333" as its third
            // argument, is parsed here. Color.parseColor throws IllegalArgumentException for an
            // unparseable string.
            getView<TextView>(R.id.name).setTextColor(Color.parseColor(VipBadgeHelper.getVipColorHex((item.vipLevel), true, "#333333")))
            getView<FansCardView>(R.id.item_my_fans_level).apply {
                // The text size is set before setData so the card has it when the fan brand's
                // level, name and status arrive.
                cardTextSize = dp2px(12)
                setData(item.fansBrandDto.fbLevel, item.fansBrandDto.fbName, item.fansBrandDto.fbStatus)
            }
        }
    }
}
