/*
 * Fills the activity's view fields from an inflated layout and clears them again. The constructor
 * looks up each id under source with findRequiredViewAsType, which also checks the view's class.
 * unbind nulls the same nine fields and drops the target reference.
 */
package com.velmenia.live.business.wallet.coins.withdraw;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.velmenia.live.R;

public class WalletWithDrawHistoryAllActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind and used there to detect a second call.
   */
  public WalletWithDrawHistoryAllActivity target;

  public WalletWithDrawHistoryAllActivity_ViewBinding(WalletWithDrawHistoryAllActivity target,
      View source) {
    this.target = target;

    // Each lookup's description string names the field, so a failed lookup reports which field it
    // was.
    target.mSwitcher = Utils.findRequiredViewAsType(source, R.id.wallet_hisitory_switcher, "field 'mSwitcher'", LinearLayout.class);
    target.mWithDrawTab = Utils.findRequiredViewAsType(source, R.id.wallet_hisitory_switcher_withdraw, "field 'mWithDrawTab'", ConstraintLayout.class);
    target.mDiamondTab = Utils.findRequiredViewAsType(source, R.id.wallet_hisitory_switcher_diamond, "field 'mDiamondTab'", ConstraintLayout.class);
    target.mWithDrawTv = Utils.findRequiredViewAsType(source, R.id.wallet_hisitory_switcher_withdraw_tv, "field 'mWithDrawTv'", TextView.class);
    target.mWithDrawIndicator = Utils.findRequiredViewAsType(source, R.id.wallet_hisitory_switcher_withdraw_indic, "field 'mWithDrawIndicator'", TextView.class);
    target.mDiamondTv = Utils.findRequiredViewAsType(source, R.id.wallet_hisitory_switcher_diamond_tv, "field 'mDiamondTv'", TextView.class);
    target.mDiamondIndicator = Utils.findRequiredViewAsType(source, R.id.wallet_hisitory_switcher_diamond_indic, "field 'mDiamondIndicator'", TextView.class);
    target.mDivider = Utils.findRequiredViewAsType(source, R.id.wallet_hostory_divide, "field 'mDivider'", TextView.class);
    target.mHistoryViewPager = Utils.findRequiredViewAsType(source, R.id.wallet_hostory_divide_viewpager, "field 'mHistoryViewPager'", RtlViewPager.class);
  }

  @Override
  public void unbind() {
    WalletWithDrawHistoryAllActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the binding no longer holds the activity after
    // unbind returns.
    this.target = null;

    target.mSwitcher = null;
    target.mWithDrawTab = null;
    target.mDiamondTab = null;
    target.mWithDrawTv = null;
    target.mWithDrawIndicator = null;
    target.mDiamondTv = null;
    target.mDiamondIndicator = null;
    target.mDivider = null;
    target.mHistoryViewPager = null;
  }
}
