/*
 * Edits the user's bio. The screen opens with the current text from the launch extra, text changes
 * enable the save button and update the character counter, and saving passes the text through a
 * sensitive-word filter before sending it to updateMember. A successful save stores the filtered
 * text in the cached user profile and closes the screen.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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

import org.jetbrains.annotations.NotNull;

public class SetBioActivity extends BaseActivity
{
    @BindView(R.id.et_name)
    public EditText etName;
    @BindView(R.id.tv_save)
    public TextView tvSave;
    @BindView(R.id.tv_count)
    public TextView tvCount;

    /**
     * Latest text of the field: set from the extra in initView, replaced on every text change, and
     * read by sava.
     */
    public String bio;
    /**
     * True until the first text change, which moves the cursor to the end of the text once.
     */
    public boolean cursorPending = true;

    /**
     * The bio goes under the extra key "bio", which initView reads back.
     */
    public static void launch(final Context context, @NotNull final String bio) {
        final Intent intent = new Intent(context, SetBioActivity.class);
        intent.putExtra("bio", bio);
        context.startActivity(intent);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_set_bio;
    }
    
    @Override
    public void initView() {
        this.bio = this.getIntent().getStringExtra("bio");
        if (StringUtils.isNotEmpty(this.bio)) {
            this.etName.setText(this.bio);
        }
        this.etName.setFocusable(true);
        this.etName.setFocusableInTouchMode(true);
        this.etName.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Save stays disabled until the first text change.
        this.tvSave.setSelected(false);
        this.tvSave.setClickable(false);
    }

    @Override
    public void loadData() {

    }

    @OnTextChanged(value = { R.id.et_name }, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onTextChange(final CharSequence charSequence, final int n, final int n2, final int n3) {
        this.bio = this.etName.getText().toString();
        if (this.cursorPending) {
            this.etName.setSelection(this.bio.length());
            this.cursorPending = false;
        }
        // Any change, including clearing the field, enables saving. The counter shows the length
        // out of 80; for example, 12 characters shows 12/80.
        this.tvSave.setSelected(true);
        this.tvSave.setClickable(true);
        this.tvCount.setText(this.bio.length() + "/80");
    }
    
    @OnClick({ R.id.tv_save })
    public void sava(final View view) {
        // The filtered text, not the raw field, is both sent and cached locally, so the two match.
        final String filterText = SensitiveFilterHelper.INSTANCE.filterText(bio);
        ApiManager.getInstance().getApiService().updateMember(ApiParams.getInstance().updateProfile("", "", -1, filterText, null, null)).compose(RxTransformers.bindLifecycle(this)).subscribe(new ApiObserver<ApiResult>(this) {
            @Override
            public void onSuccess(final ApiResult apiResult) {
                // Only errcode 0 updates the cached user and closes the screen; other replies
                // leave the screen open.
                if (apiResult.errcode == 0) {
                    Analytics.logEvent("EditBioSuc");
                    MobclickAgent.onEvent(SetBioActivity.this.activity, "EditBioSuc");
                    AppConfig.getInstance().getUserBean().setMemberDescribe(filterText);
                    ToastUtil.show(R.string.saved);
                    SetBioActivity.this.finish();
                }
            }
        });
    }
}
