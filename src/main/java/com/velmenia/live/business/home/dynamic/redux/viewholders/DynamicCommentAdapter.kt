/*
 * Shows each DynamicComment as one spanned line: the nickname in a dark colour, two spaces, then
 * the content in grey.
 */
package com.velmenia.live.business.home.dynamic.redux.viewholders

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.data.been.dynamic.DynamicComment

class DynamicCommentAdapter : BaseQuickAdapter<DynamicComment, BaseViewHolder>(R.layout.item_dynamic_detail_comment) {
    override fun convert(helper: BaseViewHolder, item: DynamicComment) {
        val commentSpanned = buildCommentText(item.commentMemberNickName, item.commentContent)

        helper.setText(R.id.tv_conent, commentSpanned)
    }

    private fun buildCommentText(nickname: String, content: String): SpannableString {
        // Offsets for the two spans: nickname "Ann" and content "hi" give "Ann  hi" (length 7).
        // The first span covers 0 to 3, the second 5 to 7, and the two spaces at 3 to 5 stay
        // uncoloured.
        val text = "$nickname  $content"
        val spannable = SpannableString(text)
        spannable.setSpan(ForegroundColorSpan(android.graphics.Color.parseColor("#1A1A1A")), 0, nickname.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(android.graphics.Color.parseColor("#666666")), nickname.length + 2, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
