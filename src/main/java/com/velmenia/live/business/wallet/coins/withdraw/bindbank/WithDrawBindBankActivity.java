/*
 * Collects a phone number with its country code, plus free-text bank details, and submits them to
 * bind a withdrawal account. initView prefills from the user's profile for a first binding and
 * offers a skip that can be used once. When editing an existing binding, it prefills from intent
 * extras instead. Text watchers keep the character counter and the clear icon current, and the
 * country code field opens a picker whose result arrives in onActivityResult. submit validates the
 * phone and calls BankBindViewModel.bindBank; its callback posts the entered values as a sticky
 * BankInfoEvent and closes the screen.
 */
package com.velmenia.live.business.wallet.coins.withdraw.bindbank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.velmenia.live.R;
import com.velmenia.live.ui.activity.ChooseCountryActivity;
import com.velmenia.live.ui.widget.MyToolBar;

import dotc.common.BaseActivity;

import app.live.UnitValue;
import app.live.PhoneValidator;
import app.live.BankInfoEvent;
import app.live.BankBindViewModel;
import androidx.lifecycle.ViewModelProviders;
import app.live.ReturnCallback;
import app.live.SharedPrefsUtil;
import app.live.AppConfig;

import org.greenrobot.eventbus.EventBus;

public class WithDrawBindBankActivity extends BaseActivity {

    /**
     * Created in loadData; submit depends on it already being set.
     */
    public BankBindViewModel viewModel;

    @BindView(R.id.tool_bar)
    public MyToolBar mToolBar;
    @BindView(R.id.tv_country_code)
    public TextView tv_country_code;
    @BindView(R.id.et_phone)
    public EditText et_phone;
    @BindView(R.id.edit_bank)
    public EditText edit_bank;
    @BindView(R.id.tv_count)
    public TextView tv_count;
    @BindView(R.id.tv_phone_error)
    public TextView tv_phone_error;
    @BindView(R.id.iv_clear)
    public ImageView iv_clear;


    /**
     * Stays 0 unless the editing path supplies WITH_DRAW_ID_BANK_BIND, and is passed to bindBank
     * unchanged.
     */
    public long withDrawId = 0;

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, WithDrawBindBankActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @OnTextChanged(value = R.id.edit_bank, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onBankTextChange(CharSequence s, int start, int before, int count) {
        // Example: 12 characters shows "12/240".
        tv_count.setText(edit_bank.getText().toString().length() + "/240"); // 最大字数
    }

    @OnTextChanged(value = R.id.et_phone, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onPhoneTextChange(CharSequence s, int start, int before, int count) {
        // The clear icon is visible only while the phone field holds text.
        if (et_phone.getText().toString().length() > 0) {
            iv_clear.setVisibility(View.VISIBLE);
        } else {
            iv_clear.setVisibility(View.GONE);

        }
    }

    @OnClick({R.id.btn_submit, R.id.iv_clear, R.id.tv_country_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.iv_clear:
                // Emptying the field also triggers onPhoneTextChange, which hides this icon.
                et_phone.setText("");
                tv_phone_error.setText("");
                break;
            case R.id.tv_country_code:
                ChooseCountryActivity.launchForBankBind(WithDrawBindBankActivity.this, tv_country_code.getText().toString());
                break;
            default:
                break;
        }
    }

    private boolean checkPhone() {
        tv_phone_error.setText("");
        // Checks run in order and stop at the first failure, leaving one message in
        // tv_phone_error. The reset above removes any earlier message.
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            tv_phone_error.setText(R.string.empty_phone_number_withdraw_bank);
            return false;
        }
        // The country code is passed without its plus sign, so "+44" becomes "44".
        if (!PhoneValidator.isValidPhone(tv_country_code.getText().toString().replace("+", ""), et_phone.getText().toString())) {
            tv_phone_error.setText(R.string.invalid_phone_number);
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_phone_bank_submit;
    }

    @Override
    public void initView() {
        // An empty or missing country code extra marks a first binding; otherwise all four values
        // come from extras for editing.
        if (TextUtils.isEmpty(getIntent().getStringExtra("COURNTY_CODE_BANK_BIND"))) {
            tv_country_code.setText(AppConfig.getInstance().getCurrentCountry().getAreaCodeWithAdd());
            et_phone.setText(AppConfig.getInstance().getUserBean().getPhone());
            // The skip option appears only until the user has used it once, because the flag is
            // stored in shared preferences.
            if (!SharedPrefsUtil.getInstance().getSkipBankBind()) {
                mToolBar.setRightText(getString(R.string.skip_withdraw_bank));
                mToolBar.setOnRightClickListener(new MyToolBar.OnRightClickListener() {
                    @Override
                    public void onRightClick(View view) {
                        SharedPrefsUtil.getInstance().setSkipBankBind(true);
                        finish();
                    }
                });
            }
        } else {
            tv_country_code.setText(getIntent().getStringExtra("COURNTY_CODE_BANK_BIND"));
            et_phone.setText(getIntent().getStringExtra("PHONE_NUMBER_BANK_BIND"));
            edit_bank.setText(getIntent().getStringExtra("BANK_INFO_BANK_BIND"));
            withDrawId = getIntent().getLongExtra("WITH_DRAW_ID_BANK_BIND", 0);
        }
    }

    @Override
    public void loadData() {
        et_phone.requestFocus();
        viewModel = ViewModelProviders.of(WithDrawBindBankActivity.this).get(BankBindViewModel.class);
    }

    private void submit() {
        // Invalid phone input stops here with its message shown, and nothing is sent.
        if (!checkPhone()) return;

        viewModel.bindBank(this, tv_country_code.getText().toString(), et_phone.getText().toString(), edit_bank.getText().toString(), withDrawId, new ReturnCallback<UnitValue>() {
            @Override
            public UnitValue invoke() {
                // The event is sticky, so a subscriber that registers later still receives the
                // latest bank details. The values are read from the fields when the callback runs,
                // not when submit was tapped.
                EventBus bus = EventBus.getDefault();
                BankInfoEvent event = new BankInfoEvent();
                event.setData(tv_country_code.getText().toString(), et_phone.getText().toString(), edit_bank.getText().toString());
                bus.postSticky(event);
                finish();
                return null;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the country picker
        if (requestCode == 256 && resultCode == 257) {
            // Only request code 256 together with result code 257 updates the country code; any
            // other result leaves it unchanged.
            tv_country_code.setText(data.getStringExtra("SELECTED_COUNTRY_CODE_BANK_BIND"));
        }
    }

}
