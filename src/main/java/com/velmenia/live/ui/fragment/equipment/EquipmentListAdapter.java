/*
 * Fills each equipment row from a ContentBean with its image, name, badge, expiry text, an action
 * button and background art chosen from the bean's show style. In mode 0 the button sends use
 * requests to actionListener, and in mode 1 it opens ShoppingActivity to buy again. Taps on the
 * avatar or name area reach avatarListener only when pageType is 2. currentBean records the row
 * last bound as in use, and updateUsingBean depends on it to move that mark before redrawing.
 */
package com.velmenia.live.ui.fragment.equipment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.data.been.EquipmentListDataBean;
import com.velmenia.live.ui.activity.ShoppingActivity;

import app.live.DateUtils;
import app.live.GlideImageLoader;
import app.live.Analytics;

public class EquipmentListAdapter extends BaseQuickAdapter<EquipmentListDataBean.ContentBean, BaseViewHolder> {

    /**
     * 页面类型
     */
    public int pageType;

    /**
     * 模式
     * 0:使用 1:复购
     */
    public int mode;
    /**
     * Needs to be set through setActionListener before a mode 0 use tap, since the click handler
     * calls it directly.
     */
    public EquipmentActionListener actionListener;
    public EquipmentAvatarListener avatarListener;
    /**
     * Last bean bound in mode 0 with useFlag 1; updateUsingBean clears its flag so one item at a
     * time shows as in use.
     */
    public EquipmentListDataBean.ContentBean currentBean;

    public EquipmentListAdapter(int pageType, int mode) {
        super(R.layout.layout_adapter_equiment_list);
        this.mode = mode;
        this.pageType = pageType;
    }

    public void setActionListener(EquipmentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void convert(BaseViewHolder helper, EquipmentListDataBean.ContentBean bean) {
        GlideImageLoader.loadImage(bean.getImgUrl(), (ImageView) helper.getView(R.id.iv_avatar));
        helper.setText(R.id.tv_avatar_name, bean.getEquipmentName());
        helper.setGone(R.id.im_new, bean.getSeenFlag() != 1);
        TextView tvInvitationExpired = (TextView) helper.getView(R.id.tv_avatar_expired);
        // The expiry date is formatted as yyyy.MM.dd inside the expires string, and the same text
        // later goes to avatarListener as its time argument.
        String content = mContext.getString(R.string.expires, DateUtils.formatDate(bean.getExpireTime(), "yyyy.MM.dd"));
        tvInvitationExpired.setText(content);
        //使用
        TextView tvUseAndBuyAgain = (TextView) helper.getView(R.id.tv_equi_use);
        ImageView tvUseAndBuyAgainShadow = (ImageView) helper.getView(R.id.tv_equi_use_shadow);


        if (mode == 0) {
            if (bean.getUseFlag() == 1) {
                //正在使用
                currentBean = bean;
                String using = mContext.getString(R.string.using);
                // Longer in-use labels shrink: a label of 9 or more characters is drawn at size
                // 12, and shorter ones at 15.
                float using_TextSize = using.length() > 8 ? 12 : 15;
                tvUseAndBuyAgain.setTextSize(using_TextSize);
                tvUseAndBuyAgain.setText(using);
                tvUseAndBuyAgain.setBackgroundResource(R.drawable.shape_equip_using_bg);
                tvUseAndBuyAgainShadow.setBackgroundResource(R.mipmap.equipment_using_shadow);
            } else {
                //未使用
                tvUseAndBuyAgain.setTextSize(15);
                tvUseAndBuyAgain.setText(mContext.getString(R.string.use));
                tvUseAndBuyAgain.setBackgroundResource(R.drawable.shape_empty_equipment_bg);
                tvUseAndBuyAgainShadow.setBackgroundResource(R.mipmap.live_pk_limit_btn_shadow);
            }
        } else if (mode == 1) {
            //还可购买
            String buyAgain = mContext.getString(R.string.buy_again);
            tvUseAndBuyAgain.setText(buyAgain);
            tvUseAndBuyAgain.setBackgroundResource(R.drawable.shape_empty_equipment_bg);
            tvUseAndBuyAgainShadow.setBackgroundResource(R.mipmap.live_pk_limit_btn_shadow);
            // Repurchase labels longer than 10 characters drop to 11. For example, an 11-character
            // label gets 11, while a 10-character label keeps 15.
            float using_TextSize = buyAgain.length() > 10 ? 11 : 15;
            tvUseAndBuyAgain.setTextSize(using_TextSize);

        }
        tvUseAndBuyAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In mode 0, tapping the item already in use does nothing. Any other tap logs the
                // use event to both trackers and passes the bean to actionListener.
                if (mode == 0) {
                    if (bean.getUseFlag() != 1) {
                        Analytics.logAction("EquipUseCliCount");
                        MobclickAgent.onEvent(mContext, "EquipUseCliCount");
                        actionListener.onUseClick(bean);
                    }
                } else if (mode == 1) {
                    Analytics.logAction("EquipRepurchaseCliCount");
                    MobclickAgent.onEvent(mContext, "EquipRepurchaseCliCount");
                    ShoppingActivity.startWithBean(mContext, pageType, bean);
                }
            }
        });

        helper.getView(R.id.iv_avatar_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acted on only for page type 2 with an avatarListener set; the name container
                // below makes the same call.
                if (pageType == 2) {
                    if (avatarListener != null) {
                        avatarListener.onEquipmentClick(bean.getEquipmentId(), bean.getShowStyle(), bean.getEquipmentName(), content, bean.getUseFlag() == 1, mode == 1, bean.getWillExpire() == 1);
                    }
                }

            }
        });
        helper.getView(R.id.ll_avatar_name_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageType == 2) {
                    if (avatarListener != null) {
                        avatarListener.onEquipmentClick(bean.getEquipmentId(), bean.getShowStyle(), bean.getEquipmentName(), content, bean.getUseFlag() == 1, mode == 1, bean.getWillExpire() == 1);
                    }
                }
            }
        });

        // Maps the show style by its distance from 4: style 1 gives 3, 3 gives 1, 4 gives 0 and 6
        // gives 2, so styles on either side of 4 share art.
        int style = Math.abs(bean.getShowStyle() - 4);
        applyAvatarStyle(helper, style, bean.getWillExpire() == 1 ? true : false);
    }


    /**
     * Styles 1 to 3 pick their own backgrounds, and every other value is drawn like style 3. The
     * expiry text uses one shared warning color whenever willExpire is true, and otherwise a color
     * tied to the style.
     */
    public final void applyAvatarStyle(BaseViewHolder helper, int style, boolean willExpire) {
        ImageView ivAvatrBg = (ImageView) helper.getView(R.id.iv_avatar_bg);
        LinearLayout llAvatarName = (LinearLayout) helper.getView(R.id.ll_avatar_name_container);
        ImageView ivAvatarShadow = (ImageView) helper.getView(R.id.iv_avatar_shadow);
        TextView tvAvatarExpired = (TextView) helper.getView(R.id.tv_avatar_expired);

        if (1 == style) {
            ivAvatrBg.setBackgroundResource(R.mipmap.shop_avatar_bg1);
            llAvatarName.setBackgroundResource(R.mipmap.shop_avatar_name_bg1);
            ivAvatarShadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg1);
            tvAvatarExpired.setTextColor(willExpire ? Color.parseColor("#FFA3A3") : Color.parseColor("#F7FA62"));
        } else if (2 == style) {
            ivAvatrBg.setBackgroundResource(R.mipmap.shop_avatar_bg2);
            llAvatarName.setBackgroundResource(R.mipmap.shop_avatar_name_bg2);
            ivAvatarShadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg2);
            tvAvatarExpired.setTextColor(willExpire ? Color.parseColor("#FFA3A3") : Color.parseColor("#CFD7E5"));
        } else if (3 == style) {
            ivAvatrBg.setBackgroundResource(R.mipmap.shop_avatar_bg3);
            llAvatarName.setBackgroundResource(R.mipmap.shop_avatar_name_bg3);
            ivAvatarShadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg3);
            tvAvatarExpired.setTextColor(willExpire ? Color.parseColor("#FFA3A3") : Color.parseColor("#EAE3E0"));
        } else {
            ivAvatrBg.setBackgroundResource(R.mipmap.shop_avatar_bg3);
            llAvatarName.setBackgroundResource(R.mipmap.shop_avatar_name_bg3);
            ivAvatarShadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg3);
            tvAvatarExpired.setTextColor(willExpire ? Color.parseColor("#FFA3A3") : Color.parseColor("#EAE3E0"));
        }
    }

    /**
     * Clears the old currentBean flag, flags the new bean and redraws everything so convert
     * records the new bean as currentBean; the bean has to be in this adapter's data for the
     * change to show.
     */
    public void updateUsingBean(EquipmentListDataBean.ContentBean bean) {
        if (currentBean != null) {
            currentBean.setUseFlag(0);
        }
        bean.setUseFlag(1);
        this.notifyDataSetChanged();
    }

    public interface EquipmentActionListener {
        void onUseClick(EquipmentListDataBean.ContentBean contentBean);
    }

    public void setAvatarListener(EquipmentAvatarListener avatarListener) {
        this.avatarListener = avatarListener;
    }

    /**
     * Receives the item's id, raw show style, name, formatted expiry text, whether it is in use,
     * whether the adapter is in mode 1, and whether willExpire is 1.
     */
    public interface EquipmentAvatarListener {
        void onEquipmentClick(int equipmentId, int equipmentStyle, String equipmentName, String time, boolean isUsing, boolean isRepurchase, boolean willExpire);
    }
}
