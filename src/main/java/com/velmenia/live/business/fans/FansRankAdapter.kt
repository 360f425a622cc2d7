/*
 * Fills one row of the fan ranking list from a FansTopDto: avatar, optional head frame, VIP
 * nameplate and name colour, member level badge, gender icon and fan-brand card. The base adapter
 * calls convert for each row it shows, reusing row views, so views that change between items are
 * set again on each call.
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
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.data.been.FansTopDto
import com.velmenia.live.ui.widget.FansCardView

class FansRankAdapter(list: List<FansTopDto>?) :
    BaseQuickAdapter<FansTopDto, BaseViewHolder>(R.layout.item_fans_rank, list) {


    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder, item: FansTopDto) {

        helper.getView<ImageView>(R.id.avatar).loadImage(
            ImageUtils.buildImageUrl(item.profilePicture, dp2px(32), quality = 10)
        )

        // The frame is made INVISIBLE rather than GONE so it keeps its layout space, and
        // visibility is set in both branches because a reused row would otherwise keep the
        // previous item's frame.
        if (!item.headframeUrl.isNullOrEmpty()) {
            helper.getView<ImageView>(R.id.headframe).visibility = View.VISIBLE
            helper.getView<ImageView>(R.id.headframe).loadImage(
                ImageUtils.buildImageUrl(item.headframeUrl, dp2px(43), quality = 10)
            )
        } else {
            helper.getView<ImageView>(R.id.headframe).visibility = View.INVISIBLE
        }

        VipBadgeHelper.setNameplate(item.vipLevel, helper.getView<TextView>(R.id.tvNameplate))

        val tvLevel = helper.getView<TextView>(R.id.levelView)
        val tvName = helper.getView<TextView>(R.id.name)
        // The VIP colour falls back to "#333333"; Color.parseColor throws IllegalArgumentException
        // if the returned string is not a valid colour.
        val vipColor = VipBadgeHelper.getVipColorHex(item.vipLevel, true, "#333333")
        helper.getView<TextView>(R.id.name).setTextColor(Color.parseColor(vipColor))
        val gender = helper.getView<ImageView>(R.id.ivGender)
        val fan = helper.getView<FansCardView>(R.id.level)

        // memberLevel drives both the badge text and its background, so the two always match.
        tvLevel.text = "${item.memberLevel}"
        tvName.text = item.nickName
        tvLevel.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(item.memberLevel))
        // Gender 0, 1 and 2 select the secret, boy and girl icons.
        when (item.gender) {
            0 -> {
                gender.setImageResource(R.mipmap.popup_biref_icon_secret)
            }
            1 -> {
                gender.setImageResource(R.mipmap.popup_biref_icon_boy)
            }
            2 -> {
                gender.setImageResource(R.mipmap.popup_biref_icon_girl)
            }
        }

        //  0 无粉丝牌 1普通粉丝牌 2贵族粉丝牌
        when (item.fansBrandDto.fbStatus) {
            0 -> {
                fan.visibility = View.GONE
            }
            1 -> {
                fan.visibility = View.VISIBLE
                // Statuses 1 and 2 show the same level and name and differ only in the style
                // argument passed to setData.
                fan.setData(item.fansBrandDto.fbLevel, item.fansBrandDto.fbName, 1)
            }
            2 -> {
                fan.visibility = View.VISIBLE
                fan.setData(item.fansBrandDto.fbLevel, item.fansBrandDto.fbName, 2)
            }
            else -> {
                // Any status other than 1 or 2 hides the card, the same as 0.
                fan.visibility = View.GONE
            }
        }

    }

}
