/*
 * Lets a user report a problem with one withdrawal order and submit it as an appeal. The screen
 * shows the order number and the user's phone, and collects a description capped at 200
 * characters, an email address and evidence images. initView reads the order number and equipment
 * id from the launching intent and builds the image grid. loadData attaches the text watchers and
 * the submit handler, which validates the input before calling requestSubmit. requestSubmit sends
 * the appeal and, only on a zero error code, fetches the withdrawal detail by equipment id. It
 * then posts a refresh event with the new appeal id, opens the appeal detail screen and closes
 * this one.
 */
package com.velmenia.live.business.wallet.coins.withdraw;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.velmenia.live.R;
import com.velmenia.live.core.utils.extensions.ViewExtensionsKt;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.WithDrawDetailBean;
import com.velmenia.live.ui.adapter.ReportImageAdapter;

import dotc.common.BaseActivity;

import app.live.AppConfig;
import app.live.ApiManager;
import app.live.ApiObserver;
import live.ApiParams;
import app.live.RxSchedulers;
import app.live.FileChooser;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import app.live.RefreshEvent;
import app.live.RxTransformers;
import app.live.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import app.live.ClickGuard;

public class WithDrawReportActivity extends BaseActivity {
    @BindView(R.id.problem_order_num)
    public TextView mOrderNum;
    @BindView(R.id.phone_num)
    public TextView mPhoneNumTv;
    @BindView(R.id.problem_description_edit)
    public EditText mProblemDescriptionEdit;
    @BindView(R.id.problem_description_edit_num)
    public TextView mProblemDescriptionEditNumTv;
    @BindView(R.id.email_edit)
    public EditText mEmailEdit;
    @BindView(R.id.iv_clear)
    public ImageView iv_clear;
    @BindView(R.id.evidence_count)
    public TextView mEvidenceCountTv;
    @BindView(R.id.evidence_recycler)
    public RecyclerView mEvidenceRecycler;
    @BindView(R.id.submit)
    public TextView mSubmit;
    @BindView(R.id.scrollView)
    public ScrollView scrollView;
    /**
     * Holds the evidence items; updateEvidenceCount and requestSubmit both read it by position.
     */
    public ReportImageAdapter adapter;

    /**
     * orderNum and equipmentId come from the extras written by start. Both go into the appeal
     * request, and equipmentId also selects the detail fetched afterwards.
     */
    public String orderNum;
    public String equipmentId;
    /**
     * Starts empty so initView can append an optional "+code " prefix and then the number; the
     * result is both shown and sent with the appeal.
     */
    public String phone = "";
    /**
     * description and email mirror the two edit fields through their watchers and stay null until
     * the user first types, which the submit checks allow for.
     */
    public String description;
    public String email;

    /**
     * The extra keys used here must match the ones initView reads.
     */
    public static void start(Context context, String orderNum, String equipmentId) {
        Intent intent = new Intent(context, WithDrawReportActivity.class);
        intent.putExtra("order_num", orderNum);
        intent.putExtra("equipmentId", equipmentId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_with_draw_report;
    }

    @Override
    public void loadData() {
        mProblemDescriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input past 200 characters is undone by restoring the last accepted text. That
                // setText fires this watcher again with the shorter text, which then passes. With
                // 37 characters the counter reads "37/200".
                if (s.toString().length() > 200) {
                    mProblemDescriptionEdit.setText(description);
                    return;
                }
                description = s.toString();
                mProblemDescriptionEditNumTv.setText(description.length() + "/200");
            }
        });
        mEmailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even spaces, shows the clear icon. Tapping the icon sets
                // empty text, which comes back here and hides it.
                email = s.toString();
                if (TextUtils.isEmpty(email)) {
                    iv_clear.setVisibility(View.GONE);
                }else {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }
        });

        iv_clear.setOnClickListener(v -> {
            mEmailEdit.setText("");
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guarded tap returns before any check, so a rapid second tap shows no toast.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // The checks stop at the first failure, so only one toast shows: blank description
                // first, then blank email, then a malformed email. Text made only of whitespace
                // counts as blank.
                if (description == null || TextUtils.isEmpty(description.trim())) {
                    ToastUtil.show(R.string.please_enter_your_problem_details);
                    return;
                }

                if (email == null || TextUtils.isEmpty(email.trim())) {
                    ToastUtil.show(R.string.enter_your_email_address);
                    return;
                }

                // Validation uses the trimmed email, while requestSubmit sends the email field as
                // typed.
                if (email == null || !isValidEmail(email.trim())) {
                    ToastUtil.show(R.string.the_email_address_is_not_valid);
                    return;
                }

                requestSubmit();
            }
        });
    }

    /**
     * Accepts a local part that starts and ends with a letter or digit, with word characters and
     * dots allowed between, then an @, one or more domain labels, and a final label of 2 to 4
     * letters. matches() needs the whole string to fit, so a five-letter ending fails. The pattern
     * is compiled again on every call.
     */
    public final boolean isValidEmail(String email) {
        String regex = "^[A-Za-z0-9]([\\w\\._]*[a-zA-Z0-9])?@[A-Za-z0-9-_]+(\\.[A-Za-z0-9-_]+)*\\.([A-Za-z]{2,4})";
        Pattern p = Pattern.compile(regex);
        return p.matcher(email).matches();
    }

    @Override
    public void initView() {
        orderNum = getIntent().getStringExtra("order_num");
        equipmentId = getIntent().getStringExtra("equipmentId");
        mOrderNum.setText(orderNum);

        // An empty area code leaves no prefix. With area code 49 and number 123, the phone becomes
        // "+49 123".
        String areaCode = AppConfig.getInstance().getUserBean().getAreaCode();
        if (!TextUtils.isEmpty(areaCode)) {
            phone += "+" + areaCode + " ";
        }
        phone += AppConfig.getInstance().getUserBean().getPhone();
        mPhoneNumTv.setText(phone);
        adapter = new ReportImageAdapter();
        // Four evidence cells per row.
        mEvidenceRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        // "1" is the placeholder item for the add-image slot
        List<String> temp = new ArrayList<>();
        // The "1" placeholder stays last. Uploaded images' addresses are inserted just before it
        // at index itemCount - 1.
        temp.add("1");
        adapter.setNewData(temp);
        mEvidenceRecycler.setAdapter(adapter);
        adapter.setListener(new ReportImageAdapter.OnImageActionListener() {
            @Override
            public void onItemClick(int position) {
                FileChooser.create(getSupportFragmentManager(), WithDrawReportActivity.this, new FileChooser.FileChooserCallback() {
                    @Override
                    public void onFileUploaded(String path) {
                        // Posting to the RecyclerView runs the list change on the main thread,
                        // where adapter updates belong.
                        mEvidenceRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addData(adapter.getItemCount() - 1, path);
                                adapter.notifyDataSetChanged();
                                updateEvidenceCount();
                            }
                        });
                    }

                    // Only the uploaded address adds an image; a File result is ignored.
                    @Override
                    public void onFileChosen(File file) {
                    }
                }, WithDrawReportActivity.this)
                        .show();
            }

            @Override
            public void onItemDeleted(String path) {
                updateEvidenceCount();
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击屏幕，隐藏键盘
                ViewExtensionsKt.closeKeyBoard(WithDrawReportActivity.this);
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });
    }

    /**
     * Counts every item except the "1" slot. With two uploaded images the list is [a, b, "1"] and
     * the text reads "2/4".
     */
    public final void updateEvidenceCount() {
        int count = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!"1".equalsIgnoreCase(adapter.getItem(i))) {
                count++;
            }
        }
        mEvidenceCountTv.setText(count + "/4");
    }

    public final void requestSubmit() {
        // Image addresses are joined with ";", with no leading separator at index 0. For example,
        // items [a, b, "1"] produce "a;b".
        String evidence = "";
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!"1".equalsIgnoreCase(adapter.getItem(i))) {
                if (i == 0) {
                    evidence = adapter.getItem(i);
                } else {
                    evidence += ";" + adapter.getItem(i);
                }
            }
        }

        // The appeal is sent on a background scheduler and tied to this activity's lifecycle.
        // flatMap chains the detail request so that it starts only after the appeal returns.
        ApiManager.getInstance()
                .getApiService()
                .memberWithdrawAppeal(ApiParams.getInstance().requestWithdrawAppeal(equipmentId, orderNum, description, evidence, email, phone))
                .subscribeOn(RxSchedulers.background())
                .compose(RxTransformers.bindLifecycle(this))
                .flatMap(new Function<ApiResult, ObservableSource<ApiResult<WithDrawDetailBean>>>() {
                    @Override
                    public ObservableSource<ApiResult<WithDrawDetailBean>> apply(ApiResult it) throws Exception {
                        // A null result or a non-zero errcode becomes an error, with -99 reported
                        // for a null result, so the detail fetch is skipped and the stream ends in
                        // an error.
                        if (it != null && it.errcode == 0) {
                            return ApiManager.getInstance().getApiService().getWithDrawDetail1(equipmentId)
                                    .subscribeOn(RxSchedulers.background())
                                    .compose(RxTransformers.bindLifecycle(WithDrawReportActivity.this));
                        }
                        return Observable.error(new IllegalStateException("unhandled error code " + (it != null ? it.errcode : -99)));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<ApiResult<WithDrawDetailBean>>() {
                    @Override
                    public void onSuccess(ApiResult<WithDrawDetailBean> result) {
                        WithDrawDetailBean bean = result.data;
                        // Posts the new appeal id under the "refresh_process_appealid" key before
                        // opening its detail screen; finish then removes this form.
                        EventBus.getDefault().post(new RefreshEvent("refresh_process_appealid", bean.getAppealId()));
                        WithdrawAppealDetailActivity.Companion.start(WithDrawReportActivity.this, String.valueOf(bean.getAppealId()), true);
                        finish();
                    }
                });
    }
}
