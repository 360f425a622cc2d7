/*
 * Binds a contributor row for a live room: the giver's name tinted by VIP level, the coin total
 * with the coins string, a head frame shown only when a URL exists, a VIP icon and nameplate, a
 * gender icon, a rank, and either an admin tag or a member-level badge. The name's maximum width
 * is set last, after each badge choice has reduced the space it may use.
 */
package com.velmenia.live.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.ContributeBean;

import app.live.GlideImageLoader;
import app.live.ShapeUtils;
import app.live.VipBadgeHelper;

public class LiveContributeAdapter extends BaseQuickAdapter<ContributeBean.Content, BaseViewHolder> {

    public LiveContributeAdapter() {
        super(R.layout.item_live_contribute);
    }

    /**
     * Rebuilt on every bind from the current row, so it only ever holds the text of the most
     * recently bound row.
     */
    public String contributeText;

    @Override
    public void convert(BaseViewHolder helper, ContributeBean.Content item) {
        helper.setText(R.id.tv_name, item.getGiveMemberNickName());
        TextView tvName = helper.getView(R.id.tv_name);
        tvName.setTextColor(Color.parseColor(VipBadgeHelper.getVipColorHex(item.getVipLevel(), true, "#333333")));

        // The trailing space separates amount and unit; e.g. 120 gives "120 " followed by the
        // coins string.
        String coinAmount = item.getTotalNumber() + " ";
        String coin = mContext.getString(R.string.coins);
        String language = mContext.getResources().getConfiguration().locale.getLanguage();

        if (TextUtils.isEmpty(item.getHeadframeUrl())) {
            helper.getView(R.id.iv_header_frame).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.iv_header_frame).setVisibility(View.VISIBLE);
            GlideImageLoader.loadImage(item.getHeadframeUrl(), (ImageView) helper.getView(R.id.iv_header_frame));
        }
        VipBadgeHelper.setVipSmallIcon(item.getVipLevel(), (ImageView) helper.getView(R.id.iv_vip));
        VipBadgeHelper.setNameplate(item.getVipLevel(), (TextView) helper.getView(R.id.tv_vip));
        // Gender is numeric here. Values outside 0 to 2 set no icon, leaving a recycled row's
        // previous one.
        switch (item.getGender()) {
            case 0:
                helper.setImageResource(R.id.contribute_level_iv, R.mipmap.popup_biref_icon_secret);
                break;
            case 1:
                helper.setImageResource(R.id.contribute_level_iv, R.mipmap.popup_biref_icon_boy);
                break;
            case 2:
                helper.setImageResource(R.id.contribute_level_iv, R.mipmap.popup_biref_icon_girl);
                break;
        }

        if (language.equals("tr")) {
            contributeText = coinAmount + coin;
        } else {
            contributeText = coinAmount + coin;
        }
        //排行
        int realRank = 4 + mData.indexOf(item);
        // The rank comes from indexOf over the data list plus 4, so the first item shows 4, the
        // second 5, and so on.
        helper.setText(R.id.tv_rank, realRank + "");
        helper.setText(R.id.tv_contribute, contributeText);
        // 设置名字最大长度,防止头衔展示异常
        int margin = StaticMethodKt.dp2px(219);
        // Width budget starts at 219dp, loses 64dp for any VIP level above 0 and another 33dp for
        // an admin; e.g. a VIP admin's name is capped at 219 - 64 - 33 = 122dp.
        if (item.getVipLevel() > 0) {
            margin -= StaticMethodKt.dp2px(64);
        }
        if (item.getIdentity() == 1) {
            helper.setGone(R.id.tv_admin, true);
            helper.setGone(R.id.tv_odd, false);
            helper.setText(R.id.tv_admin, mContext.getString(R.string.admin));
            // The admin tag background is drawn in code as a rounded rectangle with 8dp corners
            // instead of coming from a resource.
            helper.getView(R.id.tv_admin).setBackground(ShapeUtils.createRoundRect(Color.parseColor("#b3ff9e00"),
                    StaticMethodKt.dp2px(8)));
            margin -= StaticMethodKt.dp2px(33);
        } else {
            helper.setGone(R.id.tv_admin, false);
            helper.setGone(R.id.tv_odd, true);
            helper.setText(R.id.tv_odd, String.valueOf(item.getGiveMemberLevel()));
            // Any exception from the level background lookup is swallowed, leaving the badge with
            // whatever background it already had.
            try {
                helper.getView(R.id.tv_odd).setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(item.getGiveMemberLevel()));
            } catch (Exception e) {
            }
        }

        tvName.setMaxWidth(margin);
        GlideImageLoader.loadImage(item.getGiveProfilePicture(), (ImageView) helper.getView(R.id.iv_avatar));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }
}
