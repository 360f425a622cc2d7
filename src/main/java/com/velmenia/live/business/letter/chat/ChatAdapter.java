/*
 * Fills one item_chat row per ContactBean: avatar, optional avatar frame, name, VIP nameplate and
 * icon, level badge and gender icon. It also registers the chat button and the avatar as child
 * click targets, which the adapter's item-child click listener receives.
 */
package com.velmenia.live.business.letter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.charge.ContactBean;

import app.live.GlideImageLoader;
import app.live.VipBadgeHelper;

public class ChatAdapter extends BaseQuickAdapter<ContactBean, BaseViewHolder> {

    public ChatAdapter(Context context) {
        super(R.layout.item_chat);
        // The stored context is used later to load the gender drawables.
        mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, ContactBean item) {
        GlideImageLoader.loadImage(item.getProfilePicture(), (ImageView) helper.getView(R.id.ivHead));

        // Both branches set the frame's visibility explicitly, so a recycled row that showed a
        // frame hides it when the next item has a null or empty URL.
        if (TextUtils.isEmpty(item.getHeadframeUrl())) {
            helper.setVisible(R.id.ivDecorateFrame, false);
        } else {
            helper.setVisible(R.id.ivDecorateFrame, true);
            GlideImageLoader.loadImage(item.getHeadframeUrl(), (ImageView) helper.getView(R.id.ivDecorateFrame));
        }

        helper.setText(R.id.tvName, item.getNickName());

        VipBadgeHelper.setNameplate(item.getVipLevel(), (TextView) helper.getView(R.id.tvVipName));

        ImageView vipImgView = helper.getView(R.id.ivVipLabel);
        VipBadgeHelper.setVipSmallIcon(item.getVipLevel(), vipImgView);

        VipBadgeHelper.setNameplate(item.getVipLevel(), (TextView) helper.getView(R.id.tvVipName));

        helper.getView(R.id.tv_level).setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(item.getMemberLevel()));
        // Concatenating with "" turns the int into text; passing the int straight to setText would
        // treat it as a string resource id.
        helper.setText(R.id.tv_level, "" + item.getMemberLevel());

        TextView tvSex = helper.getView(R.id.tv_sex);
        // Gender 1 shows the boy icon, 2 shows the girl icon, and any other value shows the secret
        // icon.
        if (item.getGender() == 1) {
            tvSex.setBackground(mContext.getResources().getDrawable(R.mipmap.popup_biref_icon_boy));
        } else if (item.getGender() == 2) {
            tvSex.setBackground(mContext.getResources().getDrawable(R.mipmap.popup_biref_icon_girl));
        } else {
            tvSex.setBackground(mContext.getResources().getDrawable(R.mipmap.popup_biref_icon_secret));
        }

        helper.addOnClickListener(R.id.btnChat);
        helper.addOnClickListener(R.id.ivHead);
    }
}
