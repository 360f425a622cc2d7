/*
 * Binds one post detail (photos, text, counts, location, date, topic, author header, like, chat
 * and live badges) to item views and reports every user action through the constructor's callback
 * as a string key plus payload. bind reads whether the photo pager is still empty before doing
 * anything else. That flag decides both whether photos are loaded and how the liked state is
 * drawn. The animator listener is shared by all binds of this holder and finishes the like
 * animation by swapping back to the static icon.
 */
package com.velmenia.live.business.home.dynamic.redux.viewholders

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.live.AppConfig
import app.live.DateUtils as DateUtils2
import app.live.GlideImageLoader

import com.velmenia.live.R
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.dynamic.DynamicDetail

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_dynamic_detail_recommend.*
import com.velmenia.live.core.utils.getScreenWidth
import app.live.ClickGuard

open class DynamicDetailRecommendViewHolder(override val containerView: View, private val callback: Function2<String, Any?, Unit>) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    /**
     * Computed on first use and then reused for every later bind of this holder.
     */
    private val screenWidth: Int by lazy {
        getScreenWidth()
    }

    private val animatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            iv_liked_lottie.visibility = View.GONE
            iv_liked.visibility = View.VISIBLE
            iv_liked.setImageResource(R.mipmap.liked)
        }
    }

    open fun bind(item: DynamicDetail, position: Int) {
        // Captured before the pager is filled: true on first bind, false once photos were set, so
        // later binds skip reloading photos.
        val emptyViewPager = vp_photo.isEmpty()
        callback("ITEM_EVENT_USER_INFO", item)
        cl_root.setThrottleClickListener {
            callback("ITEM_CLICK_COMMENT_EMPTY", null)
        }

        item.imgList?.let {
            if (emptyViewPager) {
                vp_photo.set(it)
                indicator_view.set(it.size)
                indicator_view.setViewPager(vp_photo)
            }
        }

        vp_photo.setListener {
            // The pager reports a double tap through this sentinel URL; it praises only when the
            // post is not yet praised, and never un-praises.
            if (it.imgUrl == "DOUBLE_CLICK_TO_PRAISE") {
                if (item.isPraise == 0) {
                    analyticsReport("BlogPhotoDoubleCli")
                    callback("ITEM_CLICK_PRAISE", item)
                }
            } else {
                callback("ITEM_CLICK_SHOW_BIG_PHOTO", it)

            }
        }
        // The pager height is the tallest image height clamped to between 3/4 and 3/2 of screen
        // width, e.g. width 1080 gives bounds 810 and 1620, so 600 becomes 810, 2000 becomes 1620
        // and 1200 stays.
        var defaultValue = 0
        item.imgList?.let {
            defaultValue = it.map { picture -> picture.height }.max() ?: 0
        }
        // With no images or all heights zero, the layout height is left untouched.
        if (defaultValue > 0) {
            val layoutParam: ViewGroup.LayoutParams = vp_photo.layoutParams

            defaultValue = when {
                defaultValue < screenWidth * 3 / 4 -> {
                    screenWidth * 3 / 4
                }
                defaultValue > screenWidth * 3 / 2 -> {
                    screenWidth * 3 / 2
                }
                else -> {
                    defaultValue
                }
            }
            layoutParam.height = defaultValue
            vp_photo.layoutParams = layoutParam
        }
        tv_content.text = item.dynamicContent
        if (TextUtils.isEmpty(item.dynamicContent)) {
            tv_content.visibility = View.GONE
        } else {
            tv_content.visibility = View.VISIBLE
        }
        // 浏览量
        tv_visited.text = (item.dynamicViewNum + 1).toString()
        // Negative praise counts display as "0".
        iv_like_count.text = if (item.dynamicPraiseNum >= 0) item.dynamicPraiseNum.toString() else "0"
        tv_location.text = item.position
        if (TextUtils.isEmpty(item.position)) {
            iv_location.visibility = View.GONE
        } else {
            iv_location.visibility = View.VISIBLE
        }
        // 日期
        tv_date.text = DateUtils2.formatDate(item.createTime)
        // An empty topic hides the whole topic row; otherwise the name is shown.
        if (TextUtils.isEmpty(item.topicName)) {
            ll_topic.visibility = View.GONE
        } else {
            tv_topic_name.text = item.topicName
        }
        item.topicName?.let {
            tv_topic_name.text = it
        }

        iv_comment.setThrottleClickListener {
            callback("ITEM_CLICK_DYNAMIC_COMMENT", item)
        }
        // The chat button is hidden on the current user's own posts, and its click listener is
        // only attached otherwise.
        if (item.memberId == AppConfig.getInstance().userBean.id) {
            iv_chat.visibility = View.GONE
        } else {
            iv_chat.visibility = View.VISIBLE
            iv_chat.setThrottleClickListener {
                callback("ITEM_CLICK_DYNAMIC_CHAT", item)
            }
        }
        ll_topic.setThrottleClickListener {
            callback("ITEM_CLICK_TOPIC", item)
        }

        // Avatar, gender, follow and more controls are only bound when the header is already
        // visible.
        if (cl_head.visibility == View.VISIBLE) {
            item.profilePicture?.let {
                GlideImageLoader.loadImage(it, iv_head)
            }
            when (item.gender) {
                2 -> { // 女
                    iv_gender.setImageResource(R.mipmap.popup_biref_icon_girl)
                }
                1 -> { // 男
                    iv_gender.setImageResource(R.mipmap.popup_biref_icon_boy)
                }
                else -> {
                    iv_gender.setImageResource(R.mipmap.popup_biref_icon_secret)
                }
            }


            // Only isFollowMember == 1 counts as followed; any other value shows the follow icon.
            if (item.isFollowMember != 1) {
                iv_follow.setImageResource(R.mipmap.dynamic_follow)
            } else {
                iv_follow.setImageResource(R.mipmap.dynamic_followed)
            }
            iv_follow.setOnClickListener {
                // Rapid repeat taps are dropped by the shared fast-click guard.
                if (ClickGuard.isFastClick()) {
                    return@setOnClickListener
                }
                callback("ITEM_CLICK_FOLLOW", item)
            }
            iv_more.setOnClickListener {
                if (ClickGuard.isFastClick()) {
                    return@setOnClickListener
                }
                callback("ITEM_CLICK_MORE", item)
            }
        }



        // 是否点赞
        if (item.isPraise != 1) {
            iv_liked.visibility = View.VISIBLE
            iv_liked.setImageResource(R.mipmap.praise)
        } else {
            // On a rebind (pager already filled) a praised post plays the like animation, and
            // animatorListener swaps back to the static liked icon at the end; on first bind the
            // static icon is shown directly.
            if (!emptyViewPager) {
                iv_liked.visibility = View.GONE
                iv_liked_lottie.visibility = View.VISIBLE
                iv_liked_lottie.addAnimatorListener(animatorListener)
                // Playback starts 50 ms after being posted, rather than synchronously in bind.
                iv_liked_lottie.postDelayed({ iv_liked_lottie.playAnimation() }, 50L)
            } else {
                iv_liked_lottie.visibility = View.GONE
                iv_liked.visibility = View.VISIBLE
                iv_liked.setImageResource(R.mipmap.liked)
            }
        }

        // 点赞事件

        iv_liked.setOnClickListener {
            // Likes use a per-view guard on iv_liked with a 2000 ms window, longer than the other
            // buttons' guard.
            if (ClickGuard.isFastClickOn(R.id.iv_liked, 2000L)) {
                return@setOnClickListener
            }
            callback("ITEM_CLICK_PRAISE", item)
        }

        // The live badge shows only when liveStatus is 0; its click listener is attached either
        // way.
        if (item.liveStatus !=  0){
            iv_live.visibility = View.GONE
        }else {
            iv_live.visibility = View.VISIBLE
        }
        iv_live.setOnClickListener {
            if (ClickGuard.isFastClick()) {
                return@setOnClickListener
            }
            callback("ITEM_CLICK_OPEN_LIVE", item)
        }
    }
}
