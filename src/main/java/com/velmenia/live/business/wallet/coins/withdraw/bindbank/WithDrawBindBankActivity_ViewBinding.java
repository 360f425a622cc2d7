/*
 * Binds WithDrawBindBankActivity's views by id into its fields and routes their events to its
 * methods. Clicks on the country code, the clear icon and the submit button go to onClick. Text
 * changes in the phone and bank fields go to onPhoneTextChange and onBankTextChange. Each view
 * that gets a listener is also kept in a field of this binding, so unbind can detach that same
 * listener after nulling the target's fields. unbind may run once; a second call throws
 * IllegalStateException.
 */
package com.velmenia.live.business.wallet.coins.withdraw.bindbank;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmenia.live.R;
import com.velmenia.live.ui.widget.MyToolBar;

public class WithDrawBindBankActivity_ViewBinding implements Unbinder {
    public WithDrawBindBankActivity target;
    /**
     * These views hold listeners and are kept here because the target's own fields are nulled
     * before the listeners are removed.
     */
    public View countryCodeView;

    public View bankView;
    public TextWatcher bankTextWatcher;

    public View phoneView;
    public TextWatcher phoneTextWatcher;

    public View submitView;
    public View clearView;

    public WithDrawBindBankActivity_ViewBinding(final WithDrawBindBankActivity target, View source) {
        this.target = target;

        View view;
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolBar'", MyToolBar.class);
        view = Utils.findRequiredView(source, R.id.tv_country_code, "field 'tv_country_code' and method 'onClick'");
        target.tv_country_code = Utils.castView(view, R.id.tv_country_code, "field 'tv_country_code'", TextView.class);
        countryCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.et_phone, "field 'et_phone' and method 'onPhoneTextChange'");
        target.et_phone = Utils.castView(view, R.id.et_phone, "field 'et_phone'", EditText.class);
        phoneView = view;
        // Only onTextChanged forwards to the activity; the before and after callbacks are empty.
        // Each edit therefore reaches the activity once, with its start, removed count and added
        // count.
        phoneTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onPhoneTextChange(p0, p1, p2, p3);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(phoneTextWatcher);
        view = Utils.findRequiredView(source, R.id.edit_bank, "field 'edit_bank' and method 'onBankTextChange'");
        target.edit_bank = Utils.castView(view, R.id.edit_bank, "field 'edit_bank'", EditText.class);
        bankView = view;
        bankTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onBankTextChange(p0, p1, p2, p3);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(bankTextWatcher);
        // These two views take no listener, so this binding keeps no reference to them.
        target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
        target.tv_phone_error = Utils.findRequiredViewAsType(source, R.id.tv_phone_error, "field 'tv_phone_error'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_clear, "field 'iv_clear' and method 'onClick'");
        target.iv_clear = Utils.castView(view, R.id.iv_clear, "field 'iv_clear'", ImageView.class);
        clearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The submit button has no field in the activity and is looked up only to attach the click
        // handler, so its description names just the method.
        view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClick'");
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        WithDrawBindBankActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so that a second unbind fails at the null check.
        this.target = null;

        target.mToolBar = null;
        target.tv_country_code = null;
        target.et_phone = null;
        target.edit_bank = null;
        target.tv_count = null;
        target.tv_phone_error = null;
        target.iv_clear = null;

        // Each listener is detached from its stored view before both references are dropped. The
        // text watchers are removed using the same instances that were added, because
        // removeTextChangedListener matches by instance.
        countryCodeView.setOnClickListener(null);
        countryCodeView = null;
        ((TextView) phoneView).removeTextChangedListener(phoneTextWatcher);
        phoneTextWatcher = null;
        phoneView = null;
        ((TextView) bankView).removeTextChangedListener(bankTextWatcher);
        bankTextWatcher = null;
        bankView = null;
        clearView.setOnClickListener(null);
        clearView = null;
        submitView.setOnClickListener(null);
        submitView = null;
    }
}
