/*
 * Shows a dress-up item in a dialog with a Lottie animation, a name card styled by item level and
 * one action button, in one of two modes chosen by its arguments. newPriceInstance builds the shop
 * mode (dialog type 1) with a price and an owned flag. newExpiryInstance builds the owned-item
 * mode (type 2) with expiry text and using, expired and will-expire flags. initView reads those
 * arguments back into fields, styles the views through applyAvatarStyle and fitTextSize, starts
 * the animation from a url derived from the item id, and wires the close and buy taps. The buy tap
 * reports to the OnPurchaseListener given to setListener, and dismiss stops the animation and
 * drops the view reference.
 */
package com.velmenia.live.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.velmenia.live.R;
import com.velmenia.live.core.utils.Injection;

import app.live.BaseDialogFragment;
import app.live.ResourceUrlProvider;

/**
 * 功能：提供两个能力就可以：
 * 1、商城没有拥有的装扮：价格显示，已拥有状态隐藏
 * 2、已拥有的装扮：有效期显示，价格隐藏
 * 3、商城装扮购买：商城购买按钮
 * 4、已拥有装扮（使用或者是过期）：使用按钮或者重新购买按钮
 */
@Deprecated
public class EquipmentAnimationDialogFragment extends BaseDialogFragment {

    public interface OnPurchaseListener {
        /**
         * Receives the item id, a string and the shop type. The only caller here passes the
         * animation url as the string; in owned mode the type stays at its default of 1.
         */
        void onPurchase(int itemId, String itemName, int type);
    }

    @BindView(R.id.tv_avatar_name)
    public TextView mTvAvatarName;

    @BindView(R.id.tv_avatar_realprice)
    public TextView mTvAvatarPrice;

    @BindView(R.id.tv_avatar_alreadyowned)
    public TextView mTvAvatarOwned;

    @BindView(R.id.tv_shop_buy)
    public TextView mTvBuy;

    @BindView(R.id.lav_equip_dialog)
    public LottieAnimationView mLottieAnimationView;

    @BindView(R.id.iv_avatar_shadow)
    public ImageView mIvAvatarShadow;

    @BindView(R.id.iv_avatar_bg)
    public ImageView mIvAvatarBg;

    @BindView(R.id.iv_dialog_buy_shadow)
    public ImageView mIvBuyShadow;

    @BindView(R.id.ll_avatar_name_container)
    public LinearLayout mLlAvatarName;

    @BindView(R.id.ll_avatar_price_container)
    public LinearLayout mLlAvatarPrice;

    @BindView(R.id.iv_close)
    public ImageView closeView;

    /**
     * Read only when the buy button is tapped, so setting it at any point before the tap takes
     * effect.
     */
    public OnPurchaseListener listener;
    //装扮ID
    public int equipId;
    //商城装扮具体类型
    public int type = 1;
    //装扮名字、等级、拥有状态
    public String name, price;
    /**
     * Raw level from the arguments; initView maps it to a style index with abs(level - 4) before
     * styling.
     */
    public int level;
    public boolean owned;
    //我的已拥有装扮的过期时间、使用状态、是否过期、即将过期
    public String expiresTime;
    public boolean isUsing, expired, willExpire;
    //弹窗类型
    public int dialogType = 1;


    @Override
    public void dismiss() {
        // The animation is cancelled and its view reference cleared after the base dismiss. With
        // the reference null, a later initView skips starting the animation and a second dismiss
        // does nothing extra.
        super.dismiss();
        if (mLottieAnimationView != null) {
            if (mLottieAnimationView.isAnimating()) {
                mLottieAnimationView.cancelAnimation();
            }
            mLottieAnimationView = null;
        }
    }

    @Override
    public void initView() {
        getDialog().getWindow().setWindowAnimations(R.style.ScalInDialog);
        Bundle bundle = getArguments();

        // Without arguments the method returns before any view is filled or any click handler is
        // installed, so the close and buy taps then do nothing.
        if (bundle == null) return;
        dialogType = bundle.getInt("DIALOG_TYPE", 1);
        equipId = bundle.getInt("EQUIP_ID");
        name = bundle.getString("NAME");
        level = bundle.getInt("LEVEL");
        // Only the current mode's fields are read, and the other mode's fields keep their
        // defaults. For example, isUsing stays false in shop mode, so the buy tap is never blocked
        // there.
        if (dialogType == 1) {
            price = bundle.getString("PRICE");
            owned = bundle.getBoolean("ISOWNED");
            type = bundle.getInt("TYPE");
        } else {
            expiresTime = bundle.getString("EXPIRES_TIME");
            isUsing = bundle.getBoolean("IS_USING", false);
            expired = bundle.getBoolean("IS_EXPIRED", false);
            willExpire = bundle.getBoolean("WILL_EXPIRED", false);
        }
        mTvAvatarName.setText(name);
        if (dialogType == 1) {
            //根据等级加载背景和nameCard背景
            int sLevel = Math.abs(level - 4);
            applyAvatarStyle(sLevel, owned);
            //显示价格
            mLlAvatarPrice.setVisibility(View.VISIBLE);
            mTvAvatarPrice.setText(price);
            //如果已拥有，显示可用的时效
            if (owned) {
                mTvAvatarOwned.setVisibility(View.VISIBLE);
                mTvAvatarOwned.setText(R.string.already_owned);
                fitTextSize(mTvAvatarOwned);
            } else {
                mTvAvatarOwned.setVisibility(View.GONE);
            }
            mTvBuy.setText(R.string.buy);
            mTvBuy.setBackgroundResource(R.drawable.shape_empty_equipment_bg_dialog);
            mIvBuyShadow.setBackgroundResource(R.mipmap.live_pk_limit_btn_shadow);
        } else if (dialogType == 2) {
            //根据等级加载背景和nameCard背景
            int sLevel = Math.abs(level - 4);
            //已拥有的装扮，所以下面的模型设为true，which means不加载遮罩背景，底框更换
            applyAvatarStyle(sLevel, true);
            // Owned mode always passes true above, so the owned label stays visible and shows the
            // expiry text set below instead of the owned wording.
            mLlAvatarPrice.setVisibility(View.GONE);
            //如果是已过期，显示重新购买，如未激活，显示激活，并且同一时间只能激活一个item，如已激活显示正在使用
            if (expired) {
                mTvBuy.setBackgroundResource(R.drawable.shape_empty_equipment_bg_dialog);
                mIvBuyShadow.setBackgroundResource(R.mipmap.live_pk_limit_btn_shadow);
                mTvBuy.setText(R.string.buy_again);
            } else if (isUsing) {
                mTvBuy.setBackgroundResource(R.drawable.shape_equip_using_bg);
                mIvBuyShadow.setBackgroundResource(R.mipmap.equipment_using_shadow);
                mTvBuy.setText(R.string.using);
            } else {
                mTvBuy.setBackgroundResource(R.drawable.shape_empty_equipment_bg);
                mIvBuyShadow.setBackgroundResource(R.mipmap.live_pk_limit_btn_shadow);
                mTvBuy.setText(R.string.use);
            }
            //dialog显示该装扮的过期时间
            mTvAvatarOwned.setText(expiresTime);
        }

        // Runs in both modes after the button text is set, because the size depends on the text
        // length.
        fitTextSize(mTvBuy);

        String url = ResourceUrlProvider.INSTANCE.giftResourceUrl(equipId);
        // The animation starts only if the view still exists, the url is non-empty and nothing is
        // already playing. Leftover animator listeners are removed before play.
        if (mLottieAnimationView != null && !TextUtils.isEmpty(url)&& !mLottieAnimationView.isAnimating()) {
            // The failure listener is installed before loading from the url, so a failed download
            // is handed to it.
            mLottieAnimationView.setFailureListener(Injection.INSTANCE.getSilentlyLottieFailureListener());
            mLottieAnimationView.setAnimationFromUrl(url);
            mLottieAnimationView.removeAllAnimatorListeners();
            mLottieAnimationView.playAnimation();
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback is made while the item is in use. The url computed above is passed
                // as the second argument.
                if (listener != null && !isUsing) {
                    listener.onPurchase(equipId, url, type);
                }

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the window animation style on the dialog window's layout params; this is the same
        // style initView applies.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.windowAnimations = R.style.ScalInDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses no frame and the same theme that createDialog gives the Dialog it builds.
        setStyle(STYLE_NO_FRAME, R.style.DuobaoDialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public Dialog createDialog() {
        return new Dialog(getActivity(), R.style.DuobaoDialog);
    }

    /**
     * Stores the keys initView reads when the dialog type is 1; the type is fixed to 1 here.
     */
    public static EquipmentAnimationDialogFragment newPriceInstance(int equipId, int level, String name, String price, boolean isOwned, int type) {
        EquipmentAnimationDialogFragment equipmentAnimationDialogFragment = new EquipmentAnimationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EQUIP_ID", equipId);
        bundle.putInt("LEVEL", level);
        bundle.putString("NAME", name);
        bundle.putString("PRICE", price);
        bundle.putBoolean("ISOWNED", isOwned);
        bundle.putInt("TYPE", type);
        bundle.putInt("DIALOG_TYPE", 1);
        equipmentAnimationDialogFragment.setArguments(bundle);
        return equipmentAnimationDialogFragment;
    }

    /**
     * Stores the keys initView reads when the dialog type is 2. No price, owned flag or shop type
     * is stored, so those fields keep their defaults.
     */
    public static EquipmentAnimationDialogFragment newExpiryInstance(int equipId, int level, String name, String expiryTime, boolean isUsing, boolean expired, boolean willExpire) {
        EquipmentAnimationDialogFragment equipmentAnimationDialogFragment = new EquipmentAnimationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EQUIP_ID", equipId);
        bundle.putInt("LEVEL", level);
        bundle.putString("NAME", name);
        bundle.putString("EXPIRES_TIME", expiryTime);
        bundle.putBoolean("IS_USING", isUsing);
        bundle.putBoolean("IS_EXPIRED", expired);
        bundle.putInt("DIALOG_TYPE", 2);
        bundle.putBoolean("WILL_EXPIRED", willExpire);
        equipmentAnimationDialogFragment.setArguments(bundle);
        return equipmentAnimationDialogFragment;
    }

    /**
     * Sets the text size in scaled pixels from the text length: more than 8 characters gives 12,
     * otherwise 19. So a 3-letter label gets 19 and a 10-letter one gets 12. Null views and empty
     * text are left untouched, and any exception is printed and ignored.
     */
    public final void fitTextSize(TextView textView) {
        if (null == textView) return;

        try {
            String textStr = textView.getText().toString();
            if (TextUtils.isEmpty(textStr)) return;

            int strLen = textStr.length();
            textView.setTextSize(strLen > 8 ? 12 : 19);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Picks the background, name card and shadow images for style 1, style 2 or any other value,
     * and colours the owned label. The warning colour #FFA3A3 is used only in owned mode, for an
     * item that will expire but is not yet expired. Shop mode and expired items use the level's
     * normal colour.
     */
    public final void applyAvatarStyle(int level, boolean isOwned) {
        mTvAvatarOwned.setVisibility(isOwned ? View.VISIBLE : View.GONE);
        if (1 == level) {
            mIvAvatarBg.setBackgroundResource(R.mipmap.shop_avatar_bg1);
            mLlAvatarName.setBackgroundResource(R.mipmap.shop_avatar_name_bg1);
            mIvAvatarShadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg1);
            if (dialogType == 1 || expired) {
                mTvAvatarOwned.setTextColor(Color.parseColor("#F7FA62"));
            } else {
                mTvAvatarOwned.setTextColor(willExpire ? Color.parseColor("#FFA3A3") : Color.parseColor("#F7FA62"));
            }
        } else if (2 == level) {
            mIvAvatarBg.setBackgroundResource(R.mipmap.shop_avatar_bg2);
            mLlAvatarName.setBackgroundResource(R.mipmap.shop_avatar_name_bg2);
            mIvAvatarShadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg2);
            if (dialogType == 1 || expired) {
                mTvAvatarOwned.setTextColor(Color.parseColor("#CFD7E5"));
            } else {
                mTvAvatarOwned.setTextColor(willExpire ? Color.parseColor("#FFA3A3") : Color.parseColor("#CFD7E5"));
            }
        } else {
            mIvAvatarBg.setBackgroundResource(R.mipmap.shop_avatar_bg3);
            mLlAvatarName.setBackgroundResource(R.mipmap.shop_avatar_name_bg3);
            mIvAvatarShadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg3);
            if (dialogType == 1 || expired) {
                mTvAvatarOwned.setTextColor(Color.parseColor("#EAE3E0"));
            } else {
                mTvAvatarOwned.setTextColor(willExpire ? Color.parseColor("#FFA3A3") : Color.parseColor("#EAE3E0"));
            }
        }
    }


    public void setListener(OnPurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_equipment_animation;
    }

}
