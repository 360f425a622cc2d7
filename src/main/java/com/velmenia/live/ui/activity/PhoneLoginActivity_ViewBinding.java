/*
 * Connects PhoneLoginActivity's layout to its fields and handlers. The constructor looks up each
 * view by id in source and assigns the activity's annotated fields. It then attaches debounced
 * click listeners and text watchers that call back into onClick, onPhoneChange, onPasswordChange,
 * seeClick and onCountryClick. Every view given a listener is also kept in a field here, so unbind
 * can detach those listeners and null both the activity's fields and its own. unbind may run only
 * once; a second call throws.
 */
package com.velmenia.live.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmenia.live.R;
import com.velmenia.live.ui.widget.MyToolBar;

public class PhoneLoginActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, and that null is what marks the bindings as already cleared.
   */
  public PhoneLoginActivity target;

  /**
   * View fields like this one exist only so unbind can remove the listener from the same view.
   */
  public View viewCountryCode;

  public View viewNext;

  public View viewUpdatePassword;

  public View viewVertifyLogin;

  public View viewPhone;

  /**
   * Kept so unbind can remove this exact watcher instance.
   */
  public TextWatcher phoneTextWatcher;

  public View viewPassword;

  public TextWatcher passwordTextWatcher;

  public View viewFacebookLogin;

  public View viewGoogleLogin;

  public View viewSee;

  public View viewCountry;

  public PhoneLoginActivity_ViewBinding(final PhoneLoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given description if the id is missing or the view has
    // another type, so a layout mismatch surfaces at bind time.
    target.tv_country = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'tv_country'", TextView.class);
    // The same found view is stored in the activity field, kept here and given the click listener.
    view = Utils.findRequiredView(source, R.id.tv_country_code, "field 'tv_country_code' and method 'onClick'");
    target.tv_country_code = Utils.castView(view, R.id.tv_country_code, "field 'tv_country_code'", TextView.class);
    viewCountryCode = view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on the main
    // thread after the previous handled click, which guards against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four text-button ids share onClick, which dispatches on the view id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tv_next' and method 'onClick'");
    target.tv_next = Utils.castView(view, R.id.tv_next, "field 'tv_next'", TextView.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_vertify_login, "field 'tv_vertify_login' and method 'onClick'");
    target.tv_vertify_login = Utils.castView(view, R.id.tv_vertify_login, "field 'tv_vertify_login'", TextView.class);
    viewVertifyLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTitleToolBar = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleToolBar'", MyToolBar.class);
    view = Utils.findRequiredView(source, R.id.tv_update_password, "field 'tv_update_password' and method 'onClick'");
    target.tv_update_password = Utils.castView(view, R.id.tv_update_password, "field 'tv_update_password'", TextView.class);
    viewUpdatePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_phone, "field 'et_phone' and method 'onPhoneChange'");
    target.et_phone = Utils.castView(view, R.id.et_phone, "field 'et_phone'", EditText.class);
    viewPhone = view;
    // Only onTextChanged forwards, matching the TEXT_CHANGED callback; the other two methods stay
    // empty.
    phoneTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPhoneChange(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(phoneTextWatcher);
    view = Utils.findRequiredView(source, R.id.et_password, "field 'et_password' and method 'onPasswordChange'");
    target.et_password = Utils.castView(view, R.id.et_password, "field 'et_password'", EditText.class);
    viewPassword = view;
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPasswordChange(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", ConstraintLayout.class);
    target.mCheckIv = Utils.findRequiredViewAsType(source, R.id.check_iv, "field 'mCheckIv'", ImageView.class);
    // The social buttons get no activity field; only their listeners are bound.
    view = Utils.findRequiredView(source, R.id.feacbook_login, "method 'onClick'");
    viewFacebookLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.google_login, "method 'onClick'");
    viewGoogleLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_eye, "method 'seeClick'");
    viewSee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.seeClick(p0);
      }
    });
    // choose_country has its own handler, separate from tv_country_code's onClick.
    view = Utils.findRequiredView(source, R.id.choose_country, "method 'onCountryClick'");
    viewCountry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PhoneLoginActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields leaves it holding no views after unbind.
    target.tv_country = null;
    target.tv_country_code = null;
    target.tv_next = null;
    target.tv_vertify_login = null;
    target.mTitleToolBar = null;
    target.tv_update_password = null;
    target.et_phone = null;
    target.et_password = null;
    target.mLoadingView = null;
    target.mCheckIv = null;

    // Listeners are removed through the views kept here, since the activity's fields are already
    // null.
    viewCountryCode.setOnClickListener(null);
    viewCountryCode = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewVertifyLogin.setOnClickListener(null);
    viewVertifyLogin = null;
    viewUpdatePassword.setOnClickListener(null);
    viewUpdatePassword = null;
    ((TextView) viewPhone).removeTextChangedListener(phoneTextWatcher);
    phoneTextWatcher = null;
    viewPhone = null;
    ((TextView) viewPassword).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    viewPassword = null;
    viewFacebookLogin.setOnClickListener(null);
    viewFacebookLogin = null;
    viewGoogleLogin.setOnClickListener(null);
    viewGoogleLogin = null;
    viewSee.setOnClickListener(null);
    viewSee = null;
    viewCountry.setOnClickListener(null);
    viewCountry = null;
  }
}
