/*
 * Wires the withdrawal-amount screen's views into the activity's fields and sends their events to
 * it. Text changes in the amount field go to onDrawMoneyEdit. Taps on the full-amount and confirm
 * views both go to the single onClick, which must tell them apart by the view it is passed. The
 * constructor looks up each view under the source root and throws if one is missing or has the
 * wrong type. unbind undoes this once: it nulls the activity's fields and detaches the watcher and
 * click listeners that this object kept in its own fields.
 */
package com.velmenia.live.business.wallet.coins.withdraw;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmenia.live.R;
import com.velmenia.live.ui.widget.MyToolBar;

public class WithDrawNumActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; unbind nulls it and also uses it to
   * detect a second call.
   */
  public WithDrawNumActivity target;

  public View moneyEditView;

  /**
   * Kept next to moneyEditView because removeTextChangedListener needs the exact watcher instance
   * that was added.
   */
  public TextWatcher moneyEditTextWatcher;

  public View fullGetView;

  public View confirmView;

  public WithDrawNumActivity_ViewBinding(final WithDrawNumActivity target, View source) {
    this.target = target;

    View view;
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolBar'", MyToolBar.class);
    target.mCoinTv = Utils.findRequiredViewAsType(source, R.id.with_draw_num_coin_num, "field 'mCoinTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.with_draw_money_edit, "field 'mMoneyEt' and method 'onDrawMoneyEdit'");
    target.mMoneyEt = Utils.castView(view, R.id.with_draw_money_edit, "field 'mMoneyEt'", EditText.class);
    moneyEditView = view;
    // Only onTextChanged forwards, passing the text, start, before-count and after-count through
    // unchanged; the other two callbacks do nothing.
    moneyEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
        target.onDrawMoneyEdit(p1,p2,p3,p4);
      }

      @Override
      public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
      }

      @Override
      public void afterTextChanged(Editable p1) {
      }
    };
    ((TextView) view).addTextChangedListener(moneyEditTextWatcher);
    view = Utils.findRequiredView(source, R.id.with_draw_full_get, "field 'mFullGetTv' and method 'onClick'");
    target.mFullGetTv = Utils.castView(view, R.id.with_draw_full_get, "field 'mFullGetTv'", TextView.class);
    fullGetView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself, so a
    // quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mOverFlowTv = Utils.findRequiredViewAsType(source, R.id.with_draw_overflow, "field 'mOverFlowTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.with_draw_num_confirm, "field 'mConfirmTv' and method 'onClick'");
    target.mConfirmTv = Utils.castView(view, R.id.with_draw_num_confirm, "field 'mConfirmTv'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
    target.mFirstTipTv = Utils.findRequiredViewAsType(source, R.id.with_draw_rule_first, "field 'mFirstTipTv'", TextView.class);
    target.mSecondTipTv = Utils.findRequiredViewAsType(source, R.id.with_draw_rule_second, "field 'mSecondTipTv'", TextView.class);
  }

  @Override
  public void unbind() {
    WithDrawNumActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolBar = null;
    target.mCoinTv = null;
    target.mMoneyEt = null;
    target.mFullGetTv = null;
    target.mOverFlowTv = null;
    target.mConfirmTv = null;
    target.root = null;
    target.mFirstTipTv = null;
    target.mSecondTipTv = null;

    ((TextView) moneyEditView).removeTextChangedListener(moneyEditTextWatcher);
    moneyEditTextWatcher = null;
    moneyEditView = null;
    // Clearing the listeners stops the views from calling back into the activity once its fields
    // are gone.
    fullGetView.setOnClickListener(null);
    fullGetView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
