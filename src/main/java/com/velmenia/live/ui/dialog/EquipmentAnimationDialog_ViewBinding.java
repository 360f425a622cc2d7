/*
 * Connects the ten view fields of EquipmentAnimationDialog to views in an inflated layout and
 * clears them again. The constructor looks up each id in the source view and assigns the cast
 * result to the matching field, so the dialog can use those fields only after this constructor has
 * run; unbind then nulls the same fields and drops the stored target.
 */
package com.velmenia.live.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.velmenia.live.R;

public class EquipmentAnimationDialog_ViewBinding implements Unbinder {
    public EquipmentAnimationDialog target;

    /**
     * Utils.findRequiredViewAsType throws an exception naming the field in the quoted string when
     * an id is missing or the view has another type, so the layout must contain all ten ids with
     * these types.
     */
    public EquipmentAnimationDialog_ViewBinding(EquipmentAnimationDialog target, View source) {
        this.target = target;

        target.mIvAvatarBg = Utils.findRequiredViewAsType(source, R.id
                .iv_avatar_bg, "field 'mIvAvatarBg'", ImageView.class);
        target.mLottieAnimationView = Utils.findRequiredViewAsType(source, R.id.lav_equip_dialog,
                "field 'mLottieAnimationView'", LottieAnimationView.class);
        target.mLlAvatarName = Utils.findRequiredViewAsType(source, R.id.ll_avatar_name_container,
                "field 'mLlAvatarName'", LinearLayout.class);
        target.mTvAvatarName = Utils.findRequiredViewAsType(source, R.id.tv_avatar_name,
                "field 'mTvAvatarName'", TextView.class);
        target.mTvAvatarOwned = Utils.findRequiredViewAsType(source, R.id
                .tv_avatar_alreadyowned, "field 'mTvAvatarOwned'", TextView.class);
        target.mIvAvatarShadow = Utils.findRequiredViewAsType(source, R.id
                .iv_avatar_shadow, "field 'mIvAvatarShadow'", ImageView.class);
        target.mLlAvatarPrice = Utils.findRequiredViewAsType(source, R.id
                .ll_avatar_price_container, "field 'mLlAvatarPrice'", LinearLayout.class);
        target.mTvAvatarPrice = Utils.findRequiredViewAsType(source, R.id
                .tv_avatar_realprice, "field 'mTvAvatarPrice'", TextView.class);
        target.mTvBuy = Utils.findRequiredViewAsType(source, R.id
                .tv_shop_buy, "field 'mTvBuy'", TextView.class);
        target.mIvBuyShadow = Utils.findRequiredViewAsType(source, R.id
                .iv_dialog_buy_shadow, "field 'mIvBuyShadow'", ImageView.class);
    }


    @Override
    public void unbind() {
        EquipmentAnimationDialog target = this.target;
        // A second unbind finds the target already null and throws, so each binding can be cleared
        // at most once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // From here on the dialog's view fields are null; dismiss's null check on
        // mLottieAnimationView covers this state.
        target.mIvAvatarBg = null;
        target.mLottieAnimationView = null;
        target.mLlAvatarName = null;
        target.mTvAvatarName = null;
        target.mTvAvatarOwned = null;
        target.mIvAvatarShadow = null;
        target.mLlAvatarPrice = null;
        target.mTvAvatarPrice = null;
        target.mTvBuy = null;
        target.mIvBuyShadow = null;
    }
}
