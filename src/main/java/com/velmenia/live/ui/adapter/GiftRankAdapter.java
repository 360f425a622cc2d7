/*
 * Binds a gift ranking row in one of two modes: mode 0 shows the receiving member of each record,
 * and any other mode shows the giving member. The coin count, live-status badge, follow icon,
 * rank, head frame and VIP styling are bound the same way in both. Child clicks on follow, avatar
 * and live status are forwarded by view id to the adapter's item-child listener.
 */
package com.velmenia.live.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.GiftRankBean;

import app.live.AppConfig;
import com.bumptech.glide.Glide;
import app.live.GlideImageLoader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.live.VipBadgeHelper;

public class GiftRankAdapter extends BaseQuickAdapter<GiftRankBean.ContentBean, BaseViewHolder> {

    /**
     * Read on every bind, so changing it redraws rows already on screen only once they are bound
     * again.
     */
    public int mode;//0-为主播榜，1-为粉丝榜

    public GiftRankAdapter(int mode) {
        super(R.layout.item_anchor_rank_sub);
        this.mode = mode;
    }

    @Override
    public void convert(BaseViewHolder helper, GiftRankBean.ContentBean item) {
        // Only the value 0 picks the receiver fields; 1 and every other value fall through to the
        // giver branch.
        if (mode == 0) {
            helper.setText(R.id.tv_name, item.getReceiveMemberNickName());
            GlideImageLoader.loadImage(item.getReceiveProfilePicture(), (ImageView) helper.getView(R.id.iv_avatar));
            helper.setText(R.id.tv_contribute, String.valueOf(item.getTotalNumber()));
            ((TextView) helper.getView(R.id.tv_contribute)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.rank_live_coin, 0, 0, 0);
            helper.addOnClickListener(R.id.iv_follow);
            helper.addOnClickListener(R.id.iv_avatar);
            //主播直播房间状态
            helper.addOnClickListener(R.id.iv_statu);
            // Live status 0 shows the status badge. Other values hide it as INVISIBLE, keeping its
            // space.
            if (item.getLiveStatus() == 0) {
                helper.setVisible(R.id.iv_statu, true);
            } else {
                helper.setVisible(R.id.iv_statu, false);
            }
            helper.setImageResource(R.id.iv_follow, item.getIsFollowMember() == 1 ? R.mipmap.rank_unfollow : R.mipmap.rank_follow);
            // The rank label is the adapter position plus 3, so position 0 shows 3 and position 5
            // shows 8. Header views counted in the adapter position shift these numbers too.
            helper.setText(R.id.tv_rank, String.valueOf(helper.getAdapterPosition() + 3));
            // The follow button is VISIBLE only when the receiver id differs from the signed-in
            // user's id from AppConfig, and GONE otherwise, so a user's own row offers no follow.
            helper.setGone(R.id.iv_follow, item.getReceiveMemberId() != AppConfig.getInstance().getUserBean().getId());
        } else {
            helper.setText(R.id.tv_name, item.getGiveMemberNickName());
            GlideImageLoader.loadImage(item.getGiveProfilePicture(), (ImageView) helper.getView(R.id.iv_avatar));
            helper.setText(R.id.tv_contribute, String.valueOf(item.getTotalNumber()));
            ((TextView) helper.getView(R.id.tv_contribute)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.rank_live_coin, 0, 0, 0);
            helper.addOnClickListener(R.id.iv_follow);
            helper.addOnClickListener(R.id.iv_avatar);
            helper.addOnClickListener(R.id.iv_statu);
            if (item.getLiveStatus() == 0) {
                helper.setVisible(R.id.iv_statu, true);
            } else {
                helper.setVisible(R.id.iv_statu, false);
            }
            helper.setImageResource(R.id.iv_follow, item.getIsFollowMember() == 1 ? R.mipmap.rank_unfollow : R.mipmap.rank_follow);
            helper.setText(R.id.tv_rank, String.valueOf(helper.getAdapterPosition() + 3));
            // Same rule as the receiver branch, applied to the giver id.
            helper.setGone(R.id.iv_follow, item.getGiveMemberId() != AppConfig.getInstance().getUserBean().getId());
        }
        String frameUrl = item.getHeadframeUrl();
        final ImageView ivHeaderFrame = helper.getView(R.id.iv_head_frame);
        // A non-empty frame URL loads through Glide with a listener, so visibility follows the
        // result: failure hides the frame and success shows it. Both callbacks return false, so
        // Glide still delivers the result to the view itself.
        if (!TextUtils.isEmpty(frameUrl)) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(ivHeaderFrame).load(frameUrl);
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    ivHeaderFrame.setVisibility(View.INVISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    ivHeaderFrame.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            requestBuilder.into(ivHeaderFrame);
        } else {
            // With no URL, clearing cancels any pending load on this recycled view, so an earlier
            // row's frame cannot show up after being hidden.
            Glide.with(ivHeaderFrame).clear(ivHeaderFrame);
            ivHeaderFrame.setVisibility(View.INVISIBLE);
        }
        TextView tvName = helper.getView(R.id.tv_name);
        // VIP styling runs after the mode branch because it reads only fields shared by both
        // modes.
        tvName.setTextColor(Color.parseColor(VipBadgeHelper.getVipColorHex(item.getVipLevel(), true, "#333333")));
        VipBadgeHelper.setVipSmallIcon(item.getVipLevel(), (ImageView) helper.getView(R.id.iv_vip));
        TextView tvVip = helper.getView(R.id.tv_vip);
        VipBadgeHelper.setNameplate(item.getVipLevel(), tvVip);
    }

}
