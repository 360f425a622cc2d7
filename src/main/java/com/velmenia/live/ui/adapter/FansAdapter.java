/*
 * Fills one follower row per bind: a nickname tinted by VIP level, avatar and head frame loaded by
 * URL, a VIP icon and nameplate, a gender icon, a live hint and a follow or followed icon. Child
 * clicks on the live hint, follow button and avatar are forwarded by view id to the adapter's
 * item-child listener, which leaves each action to the hosting screen.
 */
package com.velmenia.live.ui.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.FollowMemberListBean;

import app.live.GlideImageLoader;
import app.live.VipBadgeHelper;

public class FansAdapter extends BaseQuickAdapter<FollowMemberListBean.ContentBean, BaseViewHolder> {
    public FansAdapter() {
        super(R.layout.item_fans);
    }

    @Override
    public void convert(BaseViewHolder helper, FollowMemberListBean.ContentBean item) {
        helper.setText(R.id.tv_nick_name, item.getNickName());
        TextView tvName = helper.getView(R.id.tv_nick_name);
        // "#333333" is handed to the helper as the fallback hex. Whatever string comes back must
        // be parseable by Color.parseColor, or binding throws.
        tvName.setTextColor(Color.parseColor(VipBadgeHelper.getVipColorHex(item.getVipLevel(), true, "#333333")));
        GlideImageLoader.loadImage(item.getProfilePicture(), (ImageView) helper.getView(R.id.iv_head));
        VipBadgeHelper.setVipSmallIcon(item.getVipLevel(), (ImageView) helper.getView(R.id.iv_vip));
        VipBadgeHelper.setNameplate(item.getVipLevel(), (TextView) helper.getView(R.id.tv_vip));
        ImageView ivHeader = helper.getView(R.id.iv_header_frame);
        GlideImageLoader.loadImage(item.getHeadframeUrl(), ivHeader);
        // Gender arrives as a string. Values other than "0", "1" or "2" set no icon, so a recycled
        // row keeps its previous one.
        switch (item.getGender()) {
            case "0":
                helper.setImageResource(R.id.iv_sex, R.mipmap.popup_biref_icon_secret);
                break;
            case "1":
                helper.setImageResource(R.id.iv_sex, R.mipmap.popup_biref_icon_boy);
                break;
            case "2":
                helper.setImageResource(R.id.iv_sex, R.mipmap.popup_biref_icon_girl);
                break;
        }
        // Live status 0 shows the hint. Any other value makes it INVISIBLE, so it still takes up
        // its layout space.
        if (item.getLiveStatus() == 0) {
            helper.setVisible(R.id.iv_anchor_hint, true);
        } else {
            helper.setVisible(R.id.iv_anchor_hint, false);
        }
        helper.addOnClickListener(R.id.iv_anchor_hint);
        helper.addOnClickListener(R.id.iv_followed);
        helper.addOnClickListener(R.id.iv_head);
        helper.setImageResource(R.id.iv_followed, item.getIsFollowMember() == 1 ? R.mipmap.search_icon_followed : R.mipmap.search_icon_follow);
    }
}
