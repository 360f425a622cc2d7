/*
 * Connects CodeLoginActivity to its layout. The constructor looks up each required view in source,
 * assigns it to the activity's field, and attaches click listeners or text watchers that forward
 * to the activity's handlers. The four country views all lead to onCountryClick; tv_next,
 * tv_get_code and tv_sign_up all lead to onClick, which tells them apart by id. Views and watchers
 * are also kept in fields here so unbind can detach exactly what was attached. unbind clears the
 * activity's view fields and listeners and may run only once.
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

public class CodeLoginActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, and that is how a second unbind is detected.
   */
  public CodeLoginActivity target;

  public View countryView;

  public View countryCodeView;

  public View nextView;

  public View getCodeView;

  public View signUpView;

  public TextWatcher phoneWatcher;

  public View phoneView;

  public TextWatcher codeWatcher;

  public View codeView;

  public View countryRowView;

  public View countryChooserView;

  public CodeLoginActivity_ViewBinding(CodeLoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found under source; the description names the field
    // and method so the error says what needed it.
    view = Utils.findRequiredView(source, R.id.tv_country, "field 'tv_country' and method 'onCountryClick'");
    target.tv_country = Utils.castView(view, R.id.tv_country, "field 'tv_country'", TextView.class);
    countryView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a fast
    // double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCountryClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_country_code, "field 'tv_country_code' and method 'onCountryClick'");
    target.tv_country_code = Utils.castView(view, R.id.tv_country_code, "field 'tv_country_code'", TextView.class);
    countryCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCountryClick(clicked);
      }
    });
    // tv_next, tv_get_code and tv_sign_up share one handler; the activity's onClick switches on
    // the view id.
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tv_next' and method 'onClick'");
    target.tv_next = Utils.castView(view, R.id.tv_next, "field 'tv_next'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tv_get_code' and method 'onClick'");
    target.tv_get_code = Utils.castView(view, R.id.tv_get_code, "field 'tv_get_code'", TextView.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sign_up, "field 'tv_sign_up' and method 'onClick'");
    target.tv_sign_up = Utils.castView(view, R.id.tv_sign_up, "field 'tv_sign_up'", TextView.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_phone, "field 'et_phone' and method 'onPhoneChange'");
    target.et_phone = Utils.castView(view, R.id.et_phone, "field 'et_phone'", EditText.class);
    phoneView = view;
    // Only onTextChanged forwards to the activity; the before and after callbacks do nothing,
    // matching the TEXT_CHANGED callback the activity asks for.
    phoneWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPhoneChange(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(phoneWatcher);
    // The code input is wired the same way as the phone input, forwarding each change to
    // onPasswordChange.
    view = Utils.findRequiredView(source, R.id.et_code, "field 'et_code' and method 'onPasswordChange'");
    target.et_code = Utils.castView(view, R.id.et_code, "field 'et_code'", EditText.class);
    codeView = view;
    codeWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPasswordChange(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(codeWatcher);
    // These two views only fill fields and get no listener, so no reference is kept for unbind.
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.mLoadingView, "field 'mLoadingView'", ConstraintLayout.class);
    target.mCheckIv = Utils.findRequiredViewAsType(source, R.id.mCheckIv, "field 'mCheckIv'", ImageView.class);
    // countryRow and country_chooser have no field in the activity; they are looked up only to
    // attach the click listener and kept only to detach it.
    view = Utils.findRequiredView(source, R.id.countryRow, "method 'onCountryClick'");
    countryRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCountryClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.country_chooser, "method 'onCountryClick'");
    countryChooserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCountryClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    CodeLoginActivity target = this.target;
    // A second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any later call fails the check above even though the rest of
    // this method is still running.
    this.target = null;

    // Nulling the activity's fields drops its references to the layout's views.
    target.tv_country = null;
    target.tv_country_code = null;
    target.tv_next = null;
    target.tv_get_code = null;
    target.tv_sign_up = null;
    target.et_phone = null;
    target.et_code = null;
    target.mLoadingView = null;
    target.mCheckIv = null;

    // Each listener is removed from the view it was set on, so the views no longer hold handlers
    // that point back to the activity.
    countryView.setOnClickListener(null);
    countryView = null;
    countryCodeView.setOnClickListener(null);
    countryCodeView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
    ((TextView) phoneView).removeTextChangedListener(phoneWatcher);
    // A watcher can only be removed through the instance that was added, which is why both
    // watchers are kept in fields.
    phoneWatcher = null;
    phoneView = null;
    ((TextView) codeView).removeTextChangedListener(codeWatcher);
    codeWatcher = null;
    codeView = null;
    countryRowView.setOnClickListener(null);
    countryRowView = null;
    countryChooserView.setOnClickListener(null);
    countryChooserView = null;
  }
}
