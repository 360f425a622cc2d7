/*
 * Shows a dialog for one equipment item in either a buy mode or a use mode, with a Lottie
 * animation loaded from a URL derived from the item id. Callers build it through newBuyDialog or
 * newUseDialog, which store the item data in the arguments Bundle along with DIALOG_TYPE 1 or 2;
 * initView reads that Bundle back into fields, picks a theme from the level, fills the labels and
 * button, and starts the animation. applyAvatarTheme and adjustTextSize act on views that must
 * already be bound. Tapping the root dismisses the dialog, while tapping the button hands the id,
 * animation URL and type to OnBuyClickListener.
 */
package com.velmenia.live.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.velmenia.live.R;
import com.velmenia.live.core.utils.Injection;
import app.live.ResourceUrlProvider;

import app.live.BaseDialogFragment;

public class EquipmentAnimationDialog extends BaseDialogFragment {
    @BindView(R.id.iv_avatar_bg) public ImageView mIvAvatarBg;
    @BindView(R.id.lav_equip_dialog) public LottieAnimationView mLottieAnimationView;
    @BindView(R.id.ll_avatar_name_container) public LinearLayout mLlAvatarName;
    @BindView(R.id.tv_avatar_name) public TextView mTvAvatarName;
    @BindView(R.id.tv_avatar_alreadyowned) public TextView mTvAvatarOwned;
    @BindView(R.id.iv_avatar_shadow) public ImageView mIvAvatarShadow;
    @BindView(R.id.ll_avatar_price_container) public LinearLayout mLlAvatarPrice;
    @BindView(R.id.tv_avatar_realprice) public TextView mTvAvatarPrice;
    @BindView(R.id.tv_shop_buy) public TextView mTvBuy;
    @BindView(R.id.iv_dialog_buy_shadow) public ImageView mIvBuyShadow;

    public static final String DIALOG_TYPE = "DIALOG_TYPE";
    public static final String EQUIP_ID = "EQUIP_ID";
    public static final String LEVEL = "LEVEL";
    public static final String NAME = "NAME";
    public static final String EXPIRES_TIME = "EXPIRES_TIME";
    public static final String IS_USING = "IS_USING";
    public static final String IS_EXPIRED = "IS_EXPIRED";
    public static final String WILL_EXPIRED = "WILL_EXPIRED";
    public static final String PRICE = "PRICE";
    public static final String ISOWNED = "ISOWNED";
    public static final String TYPE = "TYPE";


    /**
     * Receives button taps; while it is null, taps on the button do nothing.
     */
    public OnBuyClickListener listener;
    /**
     * Only read from the arguments in buy mode; in use mode it stays 1 and that value is what
     * reaches onBuy.
     */
    public int type = 1;
    public int equipId;
    /**
     * 1 from newBuyDialog, 2 from newUseDialog; it decides which argument keys initView reads and
     * which UI branch runs, and is 1 when the key is absent.
     */
    public int dialogType = 1;
    //ui
    public String name;
    public int level;
    public String price;//价格
    public boolean owned;//是否已拥有
    public String expiresTime;//过期时间
    public boolean isUsing;//是否正在使用
    public boolean expired;//是否过期
    public boolean willExpire; //是否快过期


    public void setListener(OnBuyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();//移除对象
        if (mLottieAnimationView != null) {
            if (mLottieAnimationView.isAnimating()) {
                mLottieAnimationView.cancelAnimation();
            }
            mLottieAnimationView = null;
        }
    }

    @Override
    public void initView() {

        // Set before the early return, so the window animation applies even when no arguments were
        // given.
        getDialog().getWindow().setWindowAnimations(R.style.ScalInDialog);

        Bundle bundle = getArguments();
        // Without arguments the method stops here, leaving the layout's defaults in place and
        // attaching neither the root tap nor the button listener.
        if (bundle == null) {
            return;
        }

        // A missing DIALOG_TYPE counts as buy mode; any value other than 1 reads the use-mode
        // keys, though only 1 and 2 have UI branches below.
        dialogType = bundle.getInt(DIALOG_TYPE,1);
        equipId = bundle.getInt(EQUIP_ID);
        name = bundle.getString(NAME);
        level = bundle.getInt(LEVEL);
        if(dialogType == 1){
            price = bundle.getString(PRICE);
            owned = bundle.getBoolean(ISOWNED);
            type = bundle.getInt(TYPE);
        }else {
            expiresTime = bundle.getString(EXPIRES_TIME);
            isUsing = bundle.getBoolean(IS_USING,false);
            expired = bundle.getBoolean(IS_EXPIRED,false);
            willExpire = bundle.getBoolean(WILL_EXPIRED);
        }

        mTvAvatarName.setText(name);

        if(dialogType == 1){

            // The theme index is the distance of the level from 4: level 3 or 5 gives 1, level 2
            // or 6 gives 2, and any other level, such as 4 (index 0) or 1 (index 3), falls to the
            // third theme.
            applyAvatarTheme(Math.abs(level - 4),owned);
            mLlAvatarPrice.setVisibility(View.VISIBLE);
            mTvAvatarPrice.setText(price);
            //是否已购买
            if(!owned){
                mTvAvatarOwned.setVisibility(View.GONE);
            }else {
                mTvAvatarOwned.setVisibility(View.VISIBLE);
                mTvAvatarOwned.setText(R.string.already_owned);
                adjustTextSize(mTvAvatarOwned);
            }
            mTvBuy.setText(R.string.buy);
            mTvBuy.setBackgroundResource(R.drawable.shape_empty_equipment_bg_dialog);
            mIvBuyShadow.setBackgroundResource(R.mipmap.live_pk_limit_btn_shadow);
        }else if(dialogType == 2){

            // Use mode always counts as owned so the label under the name stays visible; that
            // label shows the expiry text set below.
            applyAvatarTheme(Math.abs(level - 4),true);
            mLlAvatarPrice.setVisibility(View.GONE);
            // Expired items get the buy styling with a buy-again label; otherwise the button shows
            // whether the item is in use, with a different background for each of the two states.
            if(expired){
                mTvBuy.setBackgroundResource(R.drawable.shape_empty_equipment_bg_dialog);
                mIvBuyShadow.setBackgroundResource(R.mipmap.live_pk_limit_btn_shadow);
                mTvBuy.setText(R.string.buy_again);
            }else {
                if(isUsing){
                    mTvBuy.setBackgroundResource(R.drawable.shape_equip_using_bg);
                    mIvBuyShadow.setBackgroundResource(R.mipmap.equipment_using_shadow);
                    mTvBuy.setText(R.string.using);
                }else {
                    mTvBuy.setBackgroundResource(R.drawable.shape_empty_equipment_bg);
                    mIvBuyShadow.setBackgroundResource(R.mipmap.live_pk_limit_btn_shadow);
                    mTvBuy.setText(R.string.use);
                }
            }
            // The owned label doubles as the expiry field in use mode.
            mTvAvatarOwned.setText(expiresTime);
        }

        // Runs after every branch has set the button text, because the chosen size depends on that
        // text's length.
        adjustTextSize(mTvBuy);
        // The same URL is captured by the button listener below and passed to onBuy, even when it
        // is empty and no animation was started.
        String url = ResourceUrlProvider.INSTANCE.giftResourceUrl(equipId);
        if (mLottieAnimationView != null && !TextUtils.isEmpty(url)){
            // Skipped while an animation is already running, so a repeated initView call does not
            // restart it.
            if(!mLottieAnimationView.isAnimating()){
                // The failure listener is attached before loading so a failed load from the URL is
                // reported to it rather than to the view's default handling.
                mLottieAnimationView.setFailureListener(Injection.INSTANCE.getSilentlyLottieFailureListener());
                mLottieAnimationView.setAnimationFromUrl(url);
                // Clears any animator listeners left on the view before playback starts.
                mLottieAnimationView.removeAllAnimatorListeners();
                mLottieAnimationView.playAnimation();
            }
        }

        // A tap on the root view that no child, such as the button, consumes closes the dialog.
        requireView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EquipmentAnimationDialog.this.dismiss();
            }
        });

        mTvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isUsing is only read in use mode, so in buy mode a tap always reaches the
                // listener when one is set; in use mode an item in use ignores taps.
                if (null == listener||isUsing) {
                    return;
                }
                listener.onBuy(equipId, url, type);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the window animation again once the dialog window exists, matching the call in
        // initView.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.ScalInDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with the DuobaoDialog theme, the same theme createDialog passes to the
        // Dialog it builds.
        setStyle(STYLE_NO_FRAME, R.style.DuobaoDialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_equipment_animation;
    }

    @Override
    public Dialog createDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.DuobaoDialog);
        return dialog;
    }

    /**
     * Implemented by the host to act on a button tap; it receives the item id, the URL computed in
     * initView and the type argument, which is 1 in use mode.
     */
    public interface OnBuyClickListener {
        void onBuy(int equipId, String animationUrl, int type);
    }

    /**
     * Builds buy mode: stores price, ownership and type with DIALOG_TYPE 1; the use-mode keys are
     * absent, so their fields keep their defaults.
     */
    public static EquipmentAnimationDialog newBuyDialog(int equipId,int level,String name,String price,boolean owned,int type){

        EquipmentAnimationDialog dialog = new EquipmentAnimationDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(EQUIP_ID,equipId);
        bundle.putInt(LEVEL,level);
        bundle.putString(NAME,name);
        bundle.putString(PRICE,price);
        bundle.putBoolean(ISOWNED,owned);
        bundle.putInt(TYPE,type);
        bundle.putInt(DIALOG_TYPE,1);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Builds use mode with DIALOG_TYPE 2; no PRICE, ISOWNED or TYPE is stored, so the price row is
     * hidden and type stays 1.
     */
    public static EquipmentAnimationDialog newUseDialog(int equipId, int level, String name, String expiresTime
    , boolean isUsing,
    boolean isExpired, boolean willExpire){
        EquipmentAnimationDialog dialog = new EquipmentAnimationDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(EQUIP_ID,equipId);
        bundle.putInt(LEVEL,level);
        bundle.putString(NAME,name);
        bundle.putString(EXPIRES_TIME,expiresTime);
        bundle.putBoolean(IS_USING,isUsing);
        bundle.putBoolean(IS_EXPIRED,isExpired);
        bundle.putInt(DIALOG_TYPE,2);
        bundle.putBoolean(WILL_EXPIRED,willExpire);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Picks the size from the current text: more than 8 characters gives 12 sp, otherwise 19 sp,
     * so a 9-character label gets 12 and an 8-character one 19; null views and empty text are left
     * untouched, and any exception is printed and swallowed.
     */
    public final void adjustTextSize(TextView textView) {
        if (textView == null) {
            return;
        }
        try {
            String buyText = textView.getText().toString();
            if (TextUtils.isEmpty(buyText)) {
                return;
            }
            textView.setTextSize(buyText.length() > 8 ? 12 : 19);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the label visibility from owned and picks one of three background sets by sort (1, 2,
     * anything else); the label colour is the set's own colour in buy mode or when expired,
     * otherwise an item about to expire gets #FFA3A3 instead.
     */
    public final void applyAvatarTheme(int sort,boolean owned){

        mTvAvatarOwned.setVisibility(owned ? View.VISIBLE:View.GONE);

        if(1 == sort){
            mIvAvatarBg.setBackgroundResource(R.mipmap.shop_avatar_bg1);
            mLlAvatarName.setBackgroundResource(R.mipmap.shop_avatar_name_bg1);
            mIvAvatarShadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg1);
            if(dialogType == 1 || expired){
                mTvAvatarOwned.setTextColor(Color.parseColor("#F7FA62"));
            }else{
                mTvAvatarOwned.setTextColor(willExpire ? Color.parseColor("#FFA3A3"):Color.parseColor("#F7FA62"));
            }

        }else if(2 == sort){
            mIvAvatarBg.setBackgroundResource(R.mipmap.shop_avatar_bg2);
            mLlAvatarName.setBackgroundResource(R.mipmap.shop_avatar_name_bg2);
            mIvAvatarShadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg2);
            if(dialogType == 1 || expired){
                mTvAvatarOwned.setTextColor(Color.parseColor("#CFD7E5"));
            }else{
                mTvAvatarOwned.setTextColor(willExpire ? Color.parseColor("#FFA3A3"):Color.parseColor("#CFD7E5"));
            }
        }else {
            mIvAvatarBg.setBackgroundResource(R.mipmap.shop_avatar_bg3);
            mLlAvatarName.setBackgroundResource(R.mipmap.shop_avatar_name_bg3);
            mIvAvatarShadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg3);

            if(dialogType == 1 || expired){
                mTvAvatarOwned.setTextColor(Color.parseColor("#EAE3E0"));
            }else{
                mTvAvatarOwned.setTextColor(willExpire ? Color.parseColor("#FFA3A3"):Color.parseColor("#EAE3E0"));
            }
        }

    }
}
