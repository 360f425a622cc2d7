/*
 * Connects the activity's views to its fields and handlers: each view is looked up by id in
 * source, cast, and stored on the target. Its listeners forward clicks and text changes to the
 * activity's methods. tv_country, layout_country and iv_country_right all call onCountryClick,
 * tv_get_code and tv_next share onClick, and the two edit fields call their handlers through text
 * watchers. Every view that gets a listener is also kept in a field here, so unbind can detach
 * what was attached; unbind works once, and a second call throws.
 */
package com.velmenia.live.business.wallet.coins.withdraw;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmenia.live.R;

public class WalletWithDrawBindPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set to null by unbind, which is how a repeated unbind is detected.
   */
  public WalletWithDrawBindPhoneActivity target;

  public View countryView;
  public View phoneView;
  public TextWatcher phoneWatcher;
  public View getCodeView;
  public View nextView;
  public View codeView;
  public TextWatcher codeWatcher;
  public View countryLayoutView;
  public View countryRightView;

  public WalletWithDrawBindPhoneActivity_ViewBinding(WalletWithDrawBindPhoneActivity target,
                                                     View source) {
    this.target = target;

    View view;
    // Required lookup; the message names the field and method so that a missing id in the layout
    // is reported clearly.
    view = Utils.findRequiredView(source, R.id.tv_country, "field 'tv_country' and method 'onCountryClick'");
    target.tv_country = Utils.castView(view, R.id.tv_country, "field 'tv_country'", TextView.class);
    countryView = view;
    // The debouncing listener filters rapid repeated clicks before onCountryClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryClick(p0);
      }
    });
    target.tv_country_code = Utils.findRequiredViewAsType(source, R.id.tv_country_code,
        "field 'tv_country_code'", TextView.class);
    view = Utils.findRequiredView(source, R.id.et_phone, "field 'et_phone' and method 'onPhoneChange'");
    target.et_phone = Utils.castView(view, R.id.et_phone, "field 'et_phone'", EditText.class);
    phoneView = view;
    // Only onTextChanged forwards to the activity; the before and after callbacks are left empty.
    phoneWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPhoneChange(s, start, before, count);
      }
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
        @Override
        public void afterTextChanged(Editable arg0) {
        }
      };
    ((TextView) view).addTextChangedListener(phoneWatcher);
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tv_get_code' and method 'onClick'");
    target.tv_get_code = Utils.castView(view, R.id.tv_get_code, "field 'tv_get_code'", TextView.class);
    getCodeView = view;
    // Both buttons go to the same onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tv_next' and method 'onClick'");
    target.tv_next = Utils.castView(view, R.id.tv_next, "field 'tv_next'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_code, "field 'et_code' and method 'onPasswordChange'");
    target.et_code = Utils.castView(view, R.id.et_code, "field 'et_code'", EditText.class);
    codeView = view;
    codeWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPasswordChange(s, start, before, count);
      }
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
        @Override
        public void afterTextChanged(Editable arg0) {
        }
      };
    ((TextView) view).addTextChangedListener(codeWatcher);
    // These two views have no field on the activity; only their click listeners are bound, and the
    // views are kept here so unbind can remove them.
    countryLayoutView = view = Utils.findRequiredView(source, R.id.layout_country, "method 'onCountryClick'");
    countryLayoutView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryClick(p0);
      }
    });
    countryRightView = view = Utils.findRequiredView(source, R.id.iv_country_right, "method 'onCountryClick'");
    countryRightView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WalletWithDrawBindPhoneActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target's view fields are cleared first, then each listener is detached from the view it
    // was attached to.
    target.tv_country = null;
    target.tv_country_code = null;
    target.et_phone = null;
    target.tv_get_code = null;
    target.tv_next = null;
    target.et_code = null;

    countryView.setOnClickListener(null);
    countryView = null;
    ((TextView) phoneView).removeTextChangedListener(phoneWatcher);
    phoneWatcher = null;
    phoneView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    ((TextView) codeView).removeTextChangedListener(codeWatcher);
    codeWatcher = null;
    codeView = null;
    countryLayoutView.setOnClickListener(null);
    countryLayoutView = null;
    countryRightView.setOnClickListener(null);
    countryRightView = null;
  }
}
