/*
 * Edits the user's nick name. The current name arrives in the launch extra, and the field keeps
 * the save button, the delete icon and the counter in step with the text. Saving sends the
 * filtered name to updateMember; a successful save stores it in the cached user profile and closes
 * the screen, and an empty name is never sent.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.business.live.utils.sensitive.SensitiveFilterHelper;
import com.velmenia.live.data.been.ApiResult;

import dotc.common.BaseActivity;

import app.live.ApiManager;
import app.live.ApiObserver;
import live.ApiParams;
import app.live.AppConfig;
import app.live.RxTransformers;
import app.live.Analytics;
import app.live.StringUtils;
import app.live.ToastUtil;

public class SetNameActivity extends BaseActivity
{
    @BindView(R.id.et_name)
    public EditText etName;
    @BindView(R.id.iv_delete)
    public ImageView ivDelete;
    @BindView(R.id.tv_save)
    public TextView tvSave;
    @BindView(R.id.tv_count)
    public TextView tvCount;

    /**
     * True until the first text change, which moves the cursor to the end of the text once.
     */
    public boolean cursorPending = true;
    public String name;
    
    public static void launch(final Context context, final String s) {
        final Intent intent = new Intent(context, SetNameActivity.class);
        // The name goes under the key "rewardName", which initView reads back.
        intent.putExtra("rewardName", s);
        context.startActivity(intent);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_set_name;
    }
    
    @Override
    public void initView() {
        final String stringExtra = this.getIntent().getStringExtra("rewardName");
        if (StringUtils.isNotEmpty(stringExtra)) {
            this.etName.setText(stringExtra);
        }
        this.etName.setFocusable(true);
        this.etName.setFocusableInTouchMode(true);
        this.etName.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.tvSave.setSelected(false);
        this.tvSave.setClickable(false);
    }

    @Override
    public void loadData() {    }
    
    @OnClick({ R.id.iv_delete })
    public void onCLick(final View view) {
        // Clearing the field runs onTextChange through the bound watcher, which disables save and
        // hides this icon.
        this.etName.setText("");
    }
    
    @OnTextChanged(value = { R.id.et_name }, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onTextChange(final CharSequence charSequence, final int n, final int n2, final int n3) {
        this.name = this.etName.getText().toString();
        if (this.cursorPending) {
            this.etName.setSelection(this.name.length());
            this.cursorPending = false;
        }
        // Save is enabled and the delete icon shown only for non-empty text. The counter shows the
        // length out of 16; for example, 5 characters shows 5/16.
        this.tvSave.setSelected(StringUtils.isNotEmpty(this.name));
        this.tvSave.setClickable(StringUtils.isNotEmpty(this.name));
        this.ivDelete.setVisibility(StringUtils.isEmpty(this.name) ? View.INVISIBLE : View.VISIBLE);
        this.tvCount.setText(this.name.length() + "/16");
    }
    
    @OnClick({ R.id.tv_save })
    public void sava(final View view) {
        // Returns on an empty name even though the button is also made unclickable for that case.
        if (StringUtils.isEmpty(this.name)) {
            return;
        }
        // The filtered name fills the first updateProfile argument, and on success the same
        // filtered value is cached locally.
        final String filterText = SensitiveFilterHelper.INSTANCE.filterText(name);
        ApiManager.getInstance().getApiService().updateMember(ApiParams.getInstance().updateProfile(filterText, "", -1, null, null, null)).compose(RxTransformers.bindLifecycle(this)).subscribe(new ApiObserver<ApiResult>(this) {
            @Override
            public void onSuccess(final ApiResult apiResult) {
                // Only errcode 0 updates the cached nick name and closes the screen.
                if (apiResult.errcode == 0) {
                    Analytics.logEvent("EditNameSuc");
                    MobclickAgent.onEvent(SetNameActivity.this.activity, "EditNameSuc");
                    AppConfig.getInstance().getUserBean().setNickName(filterText);
                    ToastUtil.show(R.string.saved);
                    SetNameActivity.this.finish();
                }
            }
        });
    }
}
