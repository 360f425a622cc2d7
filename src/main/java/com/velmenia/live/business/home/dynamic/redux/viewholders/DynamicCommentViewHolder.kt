/*
 * Fills one comment row from a DynamicComment: avatar, time, name, age badge and comment text,
 * which is prefixed as a reply when there is a target nickname. Every tappable part reports to the
 * owner's callback with a string key and a payload, and the receiver must match these exact
 * strings. bind sets fresh click listeners and the slide tag on each call. A recycled holder
 * therefore always acts on the comment it was last bound to.
 */
package com.velmenia.live.business.home.dynamic.redux.viewholders

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.live.DateUtils as DateUtils2
import app.live.GenderAvatarResources
import app.live.GlideImageLoader
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.dynamic.DynamicComment
import com.velmenia.live.widgets.slideview.SlideGroupView
import com.velmenia.live.widgets.slideview.SlideItemView
import kotlinx.android.extensions.LayoutContainer

class DynamicCommentViewHolder(override val containerView: View, private val callback: (String, Any?) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    fun bind(item: DynamicComment) {


        item.profilePicture?.let { GlideImageLoader.loadImage(it, containerView.findViewById<RoundedImageView>(R.id.iv_head)) }
        containerView.findViewById<TextView>(R.id.tv_time).text = DateUtils2.formatTime(item.createTime)
        // TextUtils.isEmpty is true for both null and "", so passing this check means the !! below
        // has a non-null value.
        if (!TextUtils.isEmpty(item.toCommentMemberNickName)) {
            containerView.findViewById<TextView>(R.id.tv_comment).text = buildReplyText(item.toCommentMemberNickName!!, item.commentContent)
        } else {
            containerView.findViewById<TextView>(R.id.tv_comment).text = item.commentContent
        }
        containerView.findViewById<TextView>(R.id.tv_name).text = item.commentMemberNickName
        val sex = item.commentMemberSex
        // An age of zero or less leaves the badge text blank, and the same age > 0 test tells
        // getIconRes whether an age is shown.
        containerView.findViewById<TextView>(R.id.tv_sex_age).text = if (item.age > 0) "${item.age}" else ""
        containerView.findViewById<TextView>(R.id.tv_sex_age).setBackgroundResource(GenderAvatarResources.getIconRes(sex, item.age > 0))

        containerView.findViewById<TextView>(R.id.tv_comment).setThrottleClickListener {
            analyticsReport("BlogMessageCli")
            callback.invoke("ITME_CLICK_COMMENT", item)
        }
        // Tapping anywhere else on the row sends the same null-payload event that a hidden
        // comment's delete tap sends.
        containerView.findViewById<ConstraintLayout>(R.id.cl_root).setThrottleClickListener {
            callback.invoke("ITEM_CLICK_COMMENT_EMPTY", null)
        }

        // Own comments, or any comment for a super member, carry the item as tag
        val mine = (item.memberId == getUser().id || getUser().superMember == 1)

        // The tag is cleared to null when the comment is not the user's, so a recycled row never
        // keeps the previous comment here.
        containerView.findViewById<SlideGroupView>(R.id.cl_content).tag = if (mine) item else null


        containerView.findViewById<SlideItemView>(R.id.cl_delete).setThrottleClickListener {
            // Hidden comments send the empty-click event rather than a delete request.
            if (item.isHide){
                callback.invoke("ITEM_CLICK_COMMENT_EMPTY", null)
            }else{
                callback.invoke("ITME_CLICK_COMMENT_ITEM_DELETE", item)
            }
        }

        containerView.findViewById<RoundedImageView>(R.id.iv_head).setThrottleClickListener {
            analyticsReport("BlogCommentOwnerAvatarCli       ")
            callback.invoke("ITEM_CLICK_COMMENT_HEAD", item)
        }

    }


    /**
     * Builds the reply-to-user text as the replied string, then the nickname, ": ", and the
     * content. With a replied string of length r, nickname "Bo" and content "ok", the first span
     * covers 0 to r. The blue span covers r to r+4, which is "Bo: " because the +2 includes the
     * colon and space. The dark span covers r+4 to r+6. The last span is end-inclusive, so text
     * added after the content keeps the dark colour.
     */
    private fun buildReplyText(nickname: String, content: String): SpannableString {
        val replied = containerView.context.getString(R.string.replied)
        val text = "$replied$nickname: $content"
        val spannable = SpannableString(text)
        spannable.setSpan(ForegroundColorSpan(android.graphics.Color.parseColor("#4d000000")), 0, replied.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(android.graphics.Color.parseColor("#32CEFE")), replied.length, replied.length + nickname.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(android.graphics.Color.parseColor("#1A1A1A")), replied.length + nickname.length + 2, text.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return spannable
    }
}
