/*
 * Binds one row of a dynamic-message list: who acted, when, the related image, and either comment
 * text or a like icon. Card clicks reach the host through the adapter's child-click listener.
 * Avatar and nickname taps send an analytics report and then open the member's profile directly
 * from here.
 */
package com.velmenia.live.business.home.dynamic.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.live.DateUtils
import app.live.GlideImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.data.been.dynamic.DynamicMessageDto

class MessageDynamicAdapter(list: List<DynamicMessageDto>?) :
    BaseQuickAdapter<DynamicMessageDto, BaseViewHolder>(R.layout.item_message_dynamic, list) {

    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder, item: DynamicMessageDto) {
        helper.addOnClickListener(R.id.cardView)
        val tvContent = helper.getView<TextView>(R.id.tvContent)
        val ivLike = helper.getView<ImageView>(R.id.ivLike)
        val tvNickname = helper.getView<TextView>(R.id.tvNickname)
        val tvDate = helper.getView<TextView>(R.id.tvDate)
        val ivAvatar = helper.getView<RoundedImageView>(R.id.ivAvatar)
        val ivImage = helper.getView<RoundedImageView>(R.id.ivImage)
        // Listeners are replaced on every bind, so a recycled row always opens the profile of the
        // item it currently shows; memberId is narrowed with toInt before the call.
        ivAvatar.setOnClickListener {
            analyticsReport("BlogMessageAvatarCli            ")
            UnicoPersonalInfoActivity.start(mContext, item.memberId.toInt())
        }
        tvNickname.setOnClickListener {
            analyticsReport("BlogMessageAvatarCli            ")
            UnicoPersonalInfoActivity.start(mContext, item.memberId.toInt())
        }
        // A type of 0 is a comment row with visible text and no like icon; any other value shows
        // the like icon and hides the text.
        if (item.type == 0) {
            ivLike.visibility = View.GONE
            tvContent.visibility = View.VISIBLE
            // A non-zero commentStatus swaps the stored content for a grey string resource.
            if (item.commentStatus == 0) {
                tvContent.setTextColor(Color.parseColor("#666666"))
                tvContent.text = item.content
            } else {
                tvContent.setTextColor(Color.parseColor("#B1B1B1"))
                tvContent.text = getResString(R.string.delete_comment_hint2)
            }
        } else {
            ivLike.visibility = View.VISIBLE
            tvContent.visibility = View.GONE
            tvContent.text = item.content
        }

        tvNickname.text = item.nickName
        // Formats createTime as month-day and 24-hour time, with no year.
        tvDate.text = DateUtils.formatDate(item.createTime, "MM-dd HH:mm")
        // Both images load on every bind and overwrite whatever a recycled view held.
        GlideImageLoader.loadImage(item.profilePicture, ivAvatar)
        GlideImageLoader.loadImage(item.imgUrl, ivImage)
    }
}
