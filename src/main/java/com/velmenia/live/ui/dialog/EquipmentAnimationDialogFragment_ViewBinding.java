/*
 * Connects an EquipmentAnimationDialogFragment to the views of its layout: the constructor looks
 * up eleven views under the given root by id and stores each in the matching fragment field, and
 * unbind clears those same eleven fields again. Each lookup goes through
 * Utils.findRequiredViewAsType, which fails with the quoted field description if the id is missing
 * or the view has another class. The constructor must run before unbind, and unbind may run only
 * once.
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

public class EquipmentAnimationDialogFragment_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can reach the fragment. It becomes null after the first unbind, which is
     * how a second call is detected.
     */
    public EquipmentAnimationDialogFragment target;

    public EquipmentAnimationDialogFragment_ViewBinding(EquipmentAnimationDialogFragment target, View source) {
        this.target = target;

        target.mIvAvatarBg = Utils.findRequiredViewAsType(source, R.id.iv_avatar_bg, "field 'mIvAvatarBg'", ImageView.class);
        target.mLottieAnimationView = Utils.findRequiredViewAsType(source, R.id.lav_equip_dialog, "field 'mLottieAnimationView'", LottieAnimationView.class);
        target.mLlAvatarName = Utils.findRequiredViewAsType(source, R.id.ll_avatar_name_container, "field 'mLlAvatarName'", LinearLayout.class);
        target.mTvAvatarName = Utils.findRequiredViewAsType(source, R.id.tv_avatar_name, "field 'mTvAvatarName'", TextView.class);
        target.mTvAvatarOwned = Utils.findRequiredViewAsType(source, R.id.tv_avatar_alreadyowned, "field 'mTvAvatarOwned'", TextView.class);
        target.mIvAvatarShadow = Utils.findRequiredViewAsType(source, R.id.iv_avatar_shadow, "field 'mIvAvatarShadow'", ImageView.class);
        target.mLlAvatarPrice = Utils.findRequiredViewAsType(source, R.id.ll_avatar_price_container, "field 'mLlAvatarPrice'", LinearLayout.class);
        target.mTvAvatarPrice = Utils.findRequiredViewAsType(source, R.id.tv_avatar_realprice, "field 'mTvAvatarPrice'", TextView.class);
        target.mTvBuy = Utils.findRequiredViewAsType(source, R.id.tv_shop_buy, "field 'mTvBuy'", TextView.class);
        target.mIvBuyShadow = Utils.findRequiredViewAsType(source, R.id.iv_dialog_buy_shadow, "field 'mIvBuyShadow'", ImageView.class);
        target.closeView = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'closeView'", ImageView.class);
    }

    @Override
    public void unbind() {
        EquipmentAnimationDialogFragment target = this.target;
        // The field is copied to a local and nulled before the views are cleared, so a repeated
        // unbind throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping every view reference lets the view tree be released once the dialog's view is
        // gone. Fragment code that reads these fields after this point sees null.
        target.mIvAvatarBg = null;
        target.mLottieAnimationView = null;
        target.closeView = null;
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
