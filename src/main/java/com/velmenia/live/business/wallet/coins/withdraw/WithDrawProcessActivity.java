/*
 * Shows the progress of one coin withdrawal and lets the user act on it. The withdrawal id arrives
 * as an intent extra that initView reads. loadData then sets the step numbering, requests the
 * detail from the API and wires the click handlers. The reply is kept in withDrawDetail, and
 * updateProgressViews redraws the step timeline from its audit status; confirming receipt posts to
 * the API and, on success, moves the local copy to status 6 and redraws without reloading. Two
 * EventBus handlers change shared state from other screens: one records a new appeal id, the other
 * replaces the bank and phone values that are shown and passed to the bind screen.
 */
package com.velmenia.live.business.wallet.coins.withdraw;

import live.ApiParams;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.velmenia.live.R;
import com.velmenia.live.business.wallet.coins.withdraw.bindbank.WithDrawBindBankActivity;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.WithDrawDetailBean;

import dotc.common.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.live.ApiManager;
import app.live.ApiObserver;
import app.live.AppConfig;
import app.live.BankInfoEvent;
import app.live.RefreshEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.live.RxTransformers;
import io.reactivex.schedulers.Schedulers;
import app.live.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both network calls subscribe on the io scheduler and observe on the main thread, and both
 * EventBus handlers use ThreadMode.MAIN, so every view write in this class happens on the UI
 * thread.
 */
public class WithDrawProcessActivity extends BaseActivity {
    /**
     * Each timeline step is drawn from a group of bound views: a big dot image, an index text, a
     * name text, a time text and two small connector dots. updateProgressViews recolors these
     * groups and shows or hides them according to the audit status.
     */
    @BindView(R.id.bank_to_bind_cl)
    public ConstraintLayout bank_to_bind_cl;

    /**
     * Confirm-receipt button. Only case 5 of updateProgressViews makes it visible and case 6 hides
     * it again; a tap calls confirmReceipt.
     */
    @BindView(R.id.confirm)
    public TextView mConfirmReceiveTv;

    /**
     * Tapping this copies the order number to the clipboard; the handler is set in loadData.
     */
    @BindView(R.id.details_copy)
    public TextView mDetailCopyOrderNum;

    @BindView(R.id.details_status_create_time)
    public TextView mDetailCreateTimeTv;

    @BindView(R.id.details_order_number)
    public TextView mDetailOrderNum;

    /**
     * Header status line. Each handled audit status sets both its string and its color, so these
     * two always change together.
     */
    @BindView(R.id.details_statu_tv)
    public TextView mDetailsStatuTv;

    /**
     * These arrows are shown only while setBindNavEnabled(true) is in effect, which marks the bank
     * and phone rows as tappable.
     */
    @BindView(R.id.nav_bank_to_bind_page)
    public ImageView nav_bank_to_bind_page;

    @BindView(R.id.nav_phone_to_bind_page)
    public ImageView nav_phone_to_bind_page;

    @BindView(R.id.phone_to_bind_cl)
    public ConstraintLayout phone_to_bind_cl;

    @BindView(R.id.with_draw_bank_tv)
    public TextView mBankTv;

    @BindView(R.id.with_draw_coins_num)
    public TextView mCoinsNumTv;

    @BindView(R.id.with_draw_money_num)
    public TextView mMoneyNumTv;

    @BindView(R.id.with_draw_phone_tv)
    public TextView mPhoneTv;

    @BindView(R.id.confirm_cl)
    public ConstraintLayout mConfirmCl;

    @BindView(R.id.confirm_image_iv)
    public ImageView mConfirmImageIv;

    @BindView(R.id.confirm_index_tv)
    public TextView mConfirmIndexTv;

    @BindView(R.id.confirm_text)
    public TextView mConfirmTv;

    @BindView(R.id.confirm_time)
    public TextView mConfirmTime;

    /**
     * The review step group is hidden by loadData in both sign-flag branches, yet
     * updateProgressViews still recolors its views; those writes only matter if the group is shown
     * again.
     */
    @BindView(R.id.review_cl)
    public ConstraintLayout mReviewCl;

    @BindView(R.id.review_firstdot)
    public ImageView mReviewFirstDot;

    @BindView(R.id.review_image_iv)
    public ImageView mReviewImageIv;

    @BindView(R.id.review_index_tv)
    public TextView mReviewIndexTv;

    @BindView(R.id.review_secdot)
    public ImageView mReviewSecondDot;

    @BindView(R.id.review_time)
    public TextView mReviewTimeTv;

    @BindView(R.id.review_text)
    public TextView mReviewTv;

    /**
     * Plate step group. Every handled audit status writes to it, so it is the one step whose look
     * always reflects the current status.
     */
    @BindView(R.id.plate_cl)
    public ConstraintLayout mPlateCl;

    @BindView(R.id.plate_firstdot)
    public ImageView mPlateFirstDot;

    @BindView(R.id.plate_image_iv)
    public ImageView mPlateImage;

    @BindView(R.id.plate_index_tv)
    public TextView mPlateIndexTv;

    @BindView(R.id.plate_text)
    public TextView mPlateNameTv;

    @BindView(R.id.plate_secdot)
    public ImageView mPlateSecDot;

    @BindView(R.id.plate_time)
    public TextView mPlateTime;

    /**
     * Remittance step group. mRemmittanceTv holds the step index, which loadData sets to "3", and
     * mRemmittanceNameTv holds the step name.
     */
    @BindView(R.id.remittance_cl)
    public ConstraintLayout mRemittanceCl;

    @BindView(R.id.remittance_firstdot)
    public ImageView mRemmittanceFirstDot;

    @BindView(R.id.remittance_iv)
    public ImageView mRemmittanceIv;

    /**
     * Label under the remittance step. It is shown only from status 5, its text depends on status
     * and appeal status, and a tap opens either the report screen or the appeal detail.
     */
    @BindView(R.id.remittance_note_revceive)
    public TextView mRemmittanceNotReceiveTv;

    @BindView(R.id.remittance_secdot)
    public ImageView mRemmittanceSecDot;

    @BindView(R.id.remittance_time)
    public TextView mRemmittanceTimeTv;

    @BindView(R.id.remittance_tv)
    public TextView mRemmittanceTv;

    /**
     * The submit step only gets its time text from loadDetail; updateProgressViews never touches
     * these views.
     */
    @BindView(R.id.submit_firstdot)
    public ImageView mSubmitFirstDot;

    @BindView(R.id.submit_secdot)
    public ImageView mSubmitSecondDot;

    @BindView(R.id.submit_time)
    public TextView mSubmitTimeTv;

    @BindView(R.id.remittance_text)
    public TextView mRemmittanceNameTv;

    /**
     * areaCode, bankInfo and phone are the values handed to the bind screen. fillBankInfo writes
     * them from the server reply and onUpdateBankInfoEvent overwrites them from the bind screen's
     * result.
     */
    public String areaCode;

    public String bankInfo;

    public String phone;

    /**
     * Null until the first reply with data. confirmReceipt, onEventBus and the click handlers
     * check for null. updateProgressViews does not, so it may only run after this is set.
     */
    private WithDrawDetailBean withDrawDetail;

    /**
     * Taken from the "withDrawId" extra in initView; it is 0 when the extra is missing, and that 0
     * is then sent in the detail request.
     */
    private long withDrawId;

    /**
     * Turns the bank and phone rows into links to the bind screen, or turns them off. Cases 0 and
     * 1 of updateProgressViews enable them and the other handled statuses disable them; the
     * default case leaves the last setting in place.
     */
    public final void setBindNavEnabled(boolean enabled) {
        if (enabled) {
            nav_bank_to_bind_page.setVisibility(View.VISIBLE);
            nav_phone_to_bind_page.setVisibility(View.VISIBLE);
            bank_to_bind_cl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the fields when tapped, not when it is created, so a bank
                    // change that arrives later through BankInfoEvent is what gets passed on.
                    openBankBind(areaCode, phone, bankInfo, withDrawId);
                }
            });
            phone_to_bind_cl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBankBind(areaCode, phone, bankInfo, withDrawId);
                }
            });
        } else {
            nav_bank_to_bind_page.setVisibility(View.GONE);
            nav_phone_to_bind_page.setVisibility(View.GONE);
            // With the listeners removed, taps on the two rows do nothing once the withdrawal is
            // past the editable statuses.
            bank_to_bind_cl.setOnClickListener(null);
            phone_to_bind_cl.setOnClickListener(null);
        }
    }

    /**
     * Copies the bank and phone values from the reply into the shared fields and shows them. The
     * caller must have set withDrawDetail already, because it is read without a null check.
     */
    private void fillBankInfo() {
        areaCode = withDrawDetail.getAreaCode();
        phone = withDrawDetail.getPhone();
        bankInfo = withDrawDetail.getBankInfo();
        mBankTv.setText(withDrawDetail.getBankInfo());
        // The area code and phone are joined by one space: area code "86" and phone "123" display
        // as "86 123".
        mPhoneTv.setText(withDrawDetail.getAreaCode() + " " + withDrawDetail.getPhone());
    }

    /**
     * Sends the receipt confirmation for the loaded withdrawal and updates the screen locally on
     * success. The request is tied to the activity lifecycle like the detail request.
     */
    private void confirmReceipt() {
        String id = "";
        if (withDrawDetail != null)
            id = withDrawDetail.getId();
        // With no detail loaded, or with an empty id, no request is sent and the tap does nothing.
        if (TextUtils.isEmpty(id))
            return;
        ApiManager.getInstance().getApiService().memberWithdrawConfirmsReceipt(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(RxTransformers.bindLifecycle(this)).subscribe(
                        new ApiObserver<ApiResult>() {
                            @Override
                            public void onSuccess(ApiResult hr) {
                                // The screen changes only when errcode is 0. withDrawDetail is
                                // checked again because the reply arrives asynchronously.
                                if (hr != null && hr.errcode == 0 && withDrawDetail != null) {
                                    // Setting status 6 locally avoids another detail request. Case
                                    // 6 then shows the confirm time, sets the success text and
                                    // hides both the confirm button and the not-received label.
                                    withDrawDetail.setAuditStatus(6);
                                    // The confirm time shown in case 6 is taken from the device
                                    // clock in milliseconds, not from the server.
                                    withDrawDetail.setMemberConfirmTransferTime(System.currentTimeMillis());
                                    updateProgressViews();
                                }
                            }
                        });
    }

    /**
     * Fetches the detail for withDrawId and fills the whole screen. A reply with null data leaves
     * every view as it was. The subscription is tied to this activity's lifecycle through
     * RxTransformers.bindLifecycle.
     */
    public final void loadDetail() {
        ApiManager.getInstance().getApiService().getWithDrawDetail(
                ApiParams.getInstance().requestWithdrawDetail(withDrawId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<ApiResult<WithDrawDetailBean>>() {
                    @Override
                    public void onSuccess(ApiResult<WithDrawDetailBean> data) {
                        // A reply whose data is null leaves withDrawDetail as it was, so the
                        // earlier detail stays in use.
                        if (data != null && data.data != null) {
                            withDrawDetail = data.data;
                            // The gold amount is followed by an approximate sign, for example 1000
                            // becomes "1000≈", and the money amount is shown next to it.
                            mCoinsNumTv.setText(withDrawDetail.getWithdrawGold() + "≈");
                            // Appending an empty string turns the amount into text, so the
                            // CharSequence overload of setText is used; a bare int would be taken
                            // as a resource id.
                            mMoneyNumTv.setText(withDrawDetail.getWithdrawUsd() + "");
                            // Times are epoch milliseconds. The pattern gives a four-digit year,
                            // two-digit month and day separated by dots, then the hour and minute
                            // on a 24-hour clock, in the device's default locale and time zone.
                            Date date = new Date(withDrawDetail.getCreateTime());
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "yyyy" + "." + "MM" + "."
                                            + "dd" + " " + "HH" + ":"
                                            + "mm", Locale.getDefault());
                            String dateString = formatter.format(date);
                            mSubmitTimeTv.setText(dateString);

                            // The create time is formatted again here, and this dateString feeds
                            // the application-time line in the header.
                            date = new Date(withDrawDetail.getCreateTime());
                            formatter = new SimpleDateFormat(
                                    "yyyy" + "." + "MM" + "."
                                            + "dd" + " " + "HH" + ":"
                                            + "mm", Locale.getDefault());
                            dateString = formatter.format(date);
                            mDetailOrderNum.setText(activity.getString(R.string.withdrawal_order_number) + ": " + withDrawDetail.getOrderNo());
                            mDetailCreateTimeTv.setText(getString(R.string.application_time) + ": " + dateString);
                            // fillBankInfo must run before updateProgressViews, and both run only
                            // after withDrawDetail has been set above, since neither checks it for
                            // null.
                            fillBankInfo();
                            updateProgressViews();
                        }
                    }
                });
    }

    /**
     * The bundle keys are the contract with WithDrawBindBankActivity and must match what it reads.
     * The boxed withDrawId is unboxed by putLong; callers pass the primitive field, so it is never
     * null here.
     */
    private void openBankBind(String CoutryCode, String phoneNumber, String bankInfo, Long withDrawId) {
        Bundle bd = new Bundle();
        bd.putString("COURNTY_CODE_BANK_BIND", CoutryCode);
        bd.putString("PHONE_NUMBER_BANK_BIND", phoneNumber);
        bd.putString("BANK_INFO_BANK_BIND", bankInfo);
        bd.putLong("WITH_DRAW_ID_BANK_BIND", withDrawId);
        WithDrawBindBankActivity.start(this, bd);
    }

    /**
     * Redraws the timeline for the current audit status. No case resets views it does not touch,
     * so views set by an earlier call persist; for example, moving from 5 to 6 relies on case 6
     * hiding the buttons that case 5 showed.
     */
    private void updateProgressViews() {
        switch (withDrawDetail.getAuditStatus()) {
            // Status 0 highlights only the plate step with black text and no time, shows the
            // auditing text, and keeps the bind rows tappable.
            case 0:
                setBindNavEnabled(true);
                mPlateImage.setImageResource(R.mipmap.wallet_process_big_dot);
                mPlateIndexTv.setTextColor(getResources().getColor(R.color.white));
                mPlateNameTv.setTextColor(getResources().getColor(R.color.black));
                mPlateTime.setTextColor(getResources().getColor(R.color.black));
                mPlateTime.setVisibility(View.GONE);
                mDetailsStatuTv.setText(R.string.auditing);
                mDetailsStatuTv.setTextColor(getResources().getColor(R.color.text_0E6BFB));
                return;
            // Status 1 keeps the bind rows tappable and shows the auditing text.
            case 1:
                setBindNavEnabled(true);
                // isOperatorReviewRequired returns false, so the else branch runs: the plate step
                // is drawn exactly as for status 0.
                if (isOperatorReviewRequired()) {
                    mPlateImage.setImageResource(R.mipmap.wallet_process_big_dot);
                    mPlateIndexTv.setTextColor(getResources().getColor(R.color.white));
                    mPlateNameTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                    mPlateTime.setTextColor(getResources().getColor(R.color.text_FA8924));
                    mPlateTime.setVisibility(View.VISIBLE);
                    Date date = new Date(withDrawDetail.getOperatorAuditTime());
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy" + "." + "MM" + "."
                                    + "dd" + " " + "HH" + ":"
                                    + "mm", Locale.getDefault());
                    String dateString = formatter.format(date);
                    mPlateTime.setText(dateString);
                    mPlateFirstDot.setImageResource(R.mipmap.wallet_process_small_dot);
                    mPlateSecDot.setImageResource(R.mipmap.wallet_process_small_dot);
                    mReviewImageIv.setImageResource(R.mipmap.wallet_process_big_dot);
                    mReviewIndexTv.setTextColor(getResources().getColor(R.color.white));
                    mReviewTv.setTextColor(getResources().getColor(R.color.black));
                    mReviewTimeTv.setTextColor(getResources().getColor(R.color.black));
                    mReviewTimeTv.setVisibility(View.GONE);
                    mDetailsStatuTv.setText(R.string.auditing);
                    mDetailsStatuTv.setTextColor(getResources().getColor(R.color.text_0E6BFB));
                    return;
                } else {
                    mPlateImage.setImageResource(R.mipmap.wallet_process_big_dot);
                    mPlateIndexTv.setTextColor(getResources().getColor(R.color.white));
                    mPlateNameTv.setTextColor(getResources().getColor(R.color.black));
                    mPlateTime.setTextColor(getResources().getColor(R.color.black));
                    mPlateTime.setVisibility(View.GONE);
                    mDetailsStatuTv.setText(R.string.auditing);
                    mDetailsStatuTv.setTextColor(getResources().getColor(R.color.text_0E6BFB));
                    return;
                }
            // Status 2 marks the plate and review steps as done in orange, both with the operator
            // audit time, and makes remittance the current step with black text and no time.
            case 2:
                setBindNavEnabled(false);
                mPlateImage.setImageResource(R.mipmap.wallet_process_big_dot);
                mPlateIndexTv.setTextColor(getResources().getColor(R.color.white));
                mPlateNameTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mPlateTime.setTextColor(getResources().getColor(R.color.text_FA8924));
                mPlateTime.setVisibility(View.VISIBLE);
                Date date = new Date(withDrawDetail.getOperatorAuditTime());
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy" + "." + "MM" + "."
                                + "dd" + " " + "HH" + ":"
                                + "mm", Locale.getDefault());
                String dateString = formatter.format(date);
                mPlateTime.setText(dateString);
                mPlateFirstDot.setImageResource(R.mipmap.wallet_process_small_dot);
                mPlateSecDot.setImageResource(R.mipmap.wallet_process_small_dot);

                mReviewImageIv.setImageResource(R.mipmap.wallet_process_big_dot);
                mReviewIndexTv.setTextColor(getResources().getColor(R.color.white));
                mReviewTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mReviewTimeTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mReviewTimeTv.setVisibility(View.VISIBLE);
                date = new Date(withDrawDetail.getOperatorAuditTime());
                formatter = new SimpleDateFormat(
                        "yyyy" + "." + "MM" + "."
                                + "dd" + " " + "HH" + ":"
                                + "mm", Locale.getDefault());
                dateString = formatter.format(date);
                mReviewTimeTv.setText(dateString);
                mReviewFirstDot.setImageResource(R.mipmap.wallet_process_small_dot);
                mReviewSecondDot.setImageResource(R.mipmap.wallet_process_small_dot);

                mRemmittanceIv.setImageResource(R.mipmap.wallet_process_big_dot);
                mRemmittanceTv.setTextColor(getResources().getColor(R.color.white));
                mRemmittanceNameTv.setTextColor(getResources().getColor(R.color.black));
                mRemmittanceTimeTv.setTextColor(getResources().getColor(R.color.black));
                mRemmittanceTimeTv.setVisibility(View.GONE);
                // Both branches show the auditing text. The else branch also writes the operator
                // audit time, still held in dateString from the review step, to the plate time.
                if (isOperatorReviewRequired()) {
                    mDetailsStatuTv.setText(R.string.auditing);
                } else {
                    mDetailsStatuTv.setText(R.string.auditing);
                    mPlateTime.setText(dateString);
                }
                mDetailsStatuTv.setTextColor(getResources().getColor(R.color.text_0E6BFB));
                return;
            // Status 3 is a rejection at the plate step. The plate gets the reject dot and the
            // agent audit time, and every later step is greyed out with the grey oval shape.
            case 3:
                setBindNavEnabled(false);
                mPlateImage.setImageResource(R.mipmap.wallet_process_reject_big_dot);
                mPlateIndexTv.setTextColor(getResources().getColor(R.color.white));
                mPlateNameTv.setTextColor(getResources().getColor(R.color.black));
                mPlateTime.setTextColor(getResources().getColor(R.color.black));
                mPlateTime.setVisibility(View.VISIBLE);
                // Unlike the other statuses, this one reads the agent audit time rather than the
                // operator audit time.
                date = new Date(withDrawDetail.getAgentAuditTime());
                formatter = new SimpleDateFormat(
                        "yyyy" + "." + "MM" + "."
                                + "dd" + " " + "HH" + ":"
                                + "mm", Locale.getDefault());
                dateString = formatter.format(date);
                mPlateTime.setText(dateString);
                mPlateFirstDot.setImageResource(R.drawable.shape_oval_c8c8c8);
                mPlateSecDot.setImageResource(R.drawable.shape_oval_c8c8c8);

                mReviewIndexTv.setTextColor(getResources().getColor(R.color.white));
                mReviewImageIv.setImageResource(R.drawable.shape_oval_c8c8c8);
                mReviewTv.setTextColor(getResources().getColor(R.color.text_828282));
                mReviewFirstDot.setImageResource(R.drawable.shape_oval_c8c8c8);
                mReviewSecondDot.setImageResource(R.drawable.shape_oval_c8c8c8);

                mRemmittanceIv.setImageResource(R.drawable.shape_oval_c8c8c8);
                mRemmittanceTv.setTextColor(getResources().getColor(R.color.white));
                mRemmittanceFirstDot.setImageResource(R.drawable.shape_oval_c8c8c8);
                mRemmittanceSecDot.setImageResource(R.drawable.shape_oval_c8c8c8);

                mConfirmImageIv.setImageResource(R.drawable.shape_oval_c8c8c8);
                mConfirmIndexTv.setTextColor(getResources().getColor(R.color.white));
                mDetailsStatuTv.setText(R.string.rejected);
                mDetailsStatuTv.setTextColor(getResources().getColor(R.color.text_F91961));
                return;

            // Status 4 is also shown as rejected. Since isOperatorReviewRequired returns false,
            // the else branch draws the reject dot on the plate step with the operator audit time
            // and greys out the later steps.
            case 4:
                setBindNavEnabled(false);
                if (isOperatorReviewRequired()) {
                    mPlateImage.setImageResource(R.mipmap.wallet_process_big_dot);
                    mPlateIndexTv.setTextColor(getResources().getColor(R.color.white));
                    mPlateNameTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                    mPlateTime.setTextColor(getResources().getColor(R.color.text_FA8924));
                    mPlateTime.setVisibility(View.VISIBLE);
                    date = new Date(withDrawDetail.getOperatorAuditTime());
                    formatter = new SimpleDateFormat(
                            "yyyy" + "." + "MM" + "."
                                    + "dd" + " " + "HH" + ":"
                                    + "mm", Locale.getDefault());
                    dateString = formatter.format(date);
                    mPlateTime.setText(dateString);
                    mPlateFirstDot.setImageResource(R.mipmap.wallet_process_small_dot);
                    mPlateSecDot.setImageResource(R.mipmap.wallet_process_small_dot);

                    mReviewImageIv.setImageResource(R.mipmap.wallet_process_reject_big_dot);
                    mReviewIndexTv.setTextColor(getResources().getColor(R.color.white));
                    mReviewTv.setTextColor(getResources().getColor(R.color.black));
                    mReviewTimeTv.setTextColor(getResources().getColor(R.color.black));
                    mReviewTimeTv.setVisibility(View.VISIBLE);
                    date = new Date(withDrawDetail.getOperatorAuditTime());
                    formatter = new SimpleDateFormat(
                            "yyyy" + "." + "MM" + "."
                                    + "dd" + " " + "HH" + ":"
                                    + "mm", Locale.getDefault());
                    dateString = formatter.format(date);
                    mReviewTimeTv.setText(dateString);
                    mReviewFirstDot.setImageResource(R.drawable.shape_oval_c8c8c8);
                    mReviewSecondDot.setImageResource(R.drawable.shape_oval_c8c8c8);

                    mRemmittanceIv.setImageResource(R.drawable.shape_oval_c8c8c8);
                    mRemmittanceTv.setTextColor(getResources().getColor(R.color.white));
                    mRemmittanceNameTv.setTextColor(getResources().getColor(R.color.text_828282));
                    mRemmittanceFirstDot.setImageResource(R.drawable.shape_oval_c8c8c8);
                    mRemmittanceSecDot.setImageResource(R.drawable.shape_oval_c8c8c8);

                    mConfirmImageIv.setImageResource(R.drawable.shape_oval_c8c8c8);
                    mConfirmIndexTv.setTextColor(getResources().getColor(R.color.white));
                    mConfirmTv.setTextColor(getResources().getColor(R.color.text_828282));
                    mDetailsStatuTv.setText(R.string.rejected);
                    mDetailsStatuTv.setTextColor(getResources().getColor(R.color.text_F91961));
                    return;
                } else {
                    mPlateImage.setImageResource(R.mipmap.wallet_process_reject_big_dot);
                    mPlateIndexTv.setTextColor(getResources().getColor(R.color.white));
                    mPlateNameTv.setTextColor(getResources().getColor(R.color.black));
                    mPlateTime.setTextColor(getResources().getColor(R.color.black));
                    mPlateTime.setVisibility(View.VISIBLE);
                    date = new Date(withDrawDetail.getOperatorAuditTime());
                    formatter = new SimpleDateFormat(
                            "yyyy" + "." + "MM" + "."
                                    + "dd" + " " + "HH" + ":"
                                    + "mm", Locale.getDefault());
                    dateString = formatter.format(date);
                    mPlateTime.setText(dateString);
                    mPlateFirstDot.setImageResource(R.drawable.shape_oval_c8c8c8);
                    mPlateSecDot.setImageResource(R.drawable.shape_oval_c8c8c8);

                    mReviewIndexTv.setTextColor(getResources().getColor(R.color.white));
                    mReviewImageIv.setImageResource(R.drawable.shape_oval_c8c8c8);
                    mReviewTv.setTextColor(getResources().getColor(R.color.text_828282));
                    mReviewFirstDot.setImageResource(R.drawable.shape_oval_c8c8c8);
                    mReviewSecondDot.setImageResource(R.drawable.shape_oval_c8c8c8);

                    mRemmittanceIv.setImageResource(R.drawable.shape_oval_c8c8c8);
                    mRemmittanceTv.setTextColor(getResources().getColor(R.color.white));
                    mRemmittanceFirstDot.setImageResource(R.drawable.shape_oval_c8c8c8);
                    mRemmittanceSecDot.setImageResource(R.drawable.shape_oval_c8c8c8);

                    mConfirmImageIv.setImageResource(R.drawable.shape_oval_c8c8c8);
                    mConfirmIndexTv.setTextColor(getResources().getColor(R.color.white));
                    mDetailsStatuTv.setText(R.string.rejected);
                    mDetailsStatuTv.setTextColor(getResources().getColor(R.color.text_F91961));
                    return;
                }
            // Status 5 marks plate, review and remittance as done, makes confirm the current step,
            // sets the paid text, and shows the not-received label and the confirm button.
            case 5:
                setBindNavEnabled(false);
                mPlateImage.setImageResource(R.mipmap.wallet_process_big_dot);
                mPlateIndexTv.setTextColor(getResources().getColor(R.color.white));
                mPlateNameTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mPlateTime.setTextColor(getResources().getColor(R.color.text_FA8924));
                mPlateTime.setVisibility(View.VISIBLE);
                date = new Date(withDrawDetail.getOperatorAuditTime());
                formatter = new SimpleDateFormat(
                        "yyyy" + "." + "MM" + "."
                                + "dd" + " " + "HH" + ":"
                                + "mm", Locale.getDefault());
                dateString = formatter.format(date);
                mPlateTime.setText(dateString);
                mPlateFirstDot.setImageResource(R.mipmap.wallet_process_small_dot);
                mPlateSecDot.setImageResource(R.mipmap.wallet_process_small_dot);

                mReviewImageIv.setImageResource(R.mipmap.wallet_process_big_dot);
                mReviewIndexTv.setTextColor(getResources().getColor(R.color.white));
                mReviewTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mReviewTimeTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mReviewTimeTv.setVisibility(View.VISIBLE);
                date = new Date(withDrawDetail.getOperatorAuditTime());
                formatter = new SimpleDateFormat(
                        "yyyy" + "." + "MM" + "."
                                + "dd" + " " + "HH" + ":"
                                + "mm", Locale.getDefault());
                dateString = formatter.format(date);
                mReviewTimeTv.setText(dateString);
                mReviewFirstDot.setImageResource(R.mipmap.wallet_process_small_dot);
                mReviewSecondDot.setImageResource(R.mipmap.wallet_process_small_dot);

                mRemmittanceIv.setImageResource(R.mipmap.wallet_process_big_dot);
                mRemmittanceTv.setTextColor(getResources().getColor(R.color.white));
                mRemmittanceNameTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mRemmittanceTimeTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mRemmittanceTimeTv.setVisibility(View.VISIBLE);
                // The remittance step shows the agent transfer time instead of an audit time.
                date = new Date(withDrawDetail.getAgentTransferAccountsTime());
                formatter = new SimpleDateFormat(
                        "yyyy" + "." + "MM" + "."
                                + "dd" + " " + "HH" + ":"
                                + "mm", Locale.getDefault());
                dateString = formatter.format(date);
                mRemmittanceTimeTv.setText(dateString);
                mRemmittanceFirstDot.setImageResource(R.mipmap.wallet_process_small_dot);
                mRemmittanceSecDot.setImageResource(R.mipmap.wallet_process_small_dot);

                mConfirmImageIv.setImageResource(R.mipmap.wallet_process_big_dot);
                mConfirmIndexTv.setTextColor(getResources().getColor(R.color.white));
                mConfirmTv.setTextColor(getResources().getColor(R.color.black));
                mConfirmTime.setTextColor(getResources().getColor(R.color.black));
                mConfirmTime.setVisibility(View.GONE);
                mDetailsStatuTv.setText(R.string.paid);
                mDetailsStatuTv.setTextColor(getResources().getColor(R.color.text_FF9A42));
                mRemmittanceNotReceiveTv.setVisibility(View.VISIBLE);
                mConfirmReceiveTv.setVisibility(View.VISIBLE);
                // For the label, a status of 0 shows the not-received text; otherwise an appeal
                // status of 0 shows pending, and anything else shows finished.
                if (withDrawDetail.getStatus() == 0) {
                    mRemmittanceNotReceiveTv.setText(getString(R.string.not_receive_reward));
                    return;
                } else if (withDrawDetail.getAppealStatus() == 0) {
                    mRemmittanceNotReceiveTv.setText(getString(R.string.pending));
                    return;
                } else {
                    mRemmittanceNotReceiveTv.setText(getString(R.string.finished));
                }
                return;
            // Status 6 marks all four later steps as done in orange with their times, shows the
            // success text, and hides the label and button that status 5 showed.
            case 6:
                setBindNavEnabled(false);
                mPlateImage.setImageResource(R.mipmap.wallet_process_big_dot);
                mPlateIndexTv.setTextColor(getResources().getColor(R.color.white));
                mPlateNameTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mPlateTime.setTextColor(getResources().getColor(R.color.text_FA8924));
                mPlateTime.setVisibility(View.VISIBLE);
                date = new Date(withDrawDetail.getOperatorAuditTime());
                formatter = new SimpleDateFormat(
                        "yyyy" + "." + "MM" + "."
                                + "dd" + " " + "HH" + ":"
                                + "mm", Locale.getDefault());
                dateString = formatter.format(date);
                mPlateTime.setText(dateString);
                mPlateFirstDot.setImageResource(R.mipmap.wallet_process_small_dot);
                mPlateSecDot.setImageResource(R.mipmap.wallet_process_small_dot);

                mReviewImageIv.setImageResource(R.mipmap.wallet_process_big_dot);
                mReviewIndexTv.setTextColor(getResources().getColor(R.color.white));
                mReviewTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mReviewTimeTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mReviewTimeTv.setVisibility(View.VISIBLE);
                date = new Date(withDrawDetail.getOperatorAuditTime());
                formatter = new SimpleDateFormat(
                        "yyyy" + "." + "MM" + "."
                                + "dd" + " " + "HH" + ":"
                                + "mm", Locale.getDefault());
                dateString = formatter.format(date);
                mReviewTimeTv.setText(dateString);
                mReviewFirstDot.setImageResource(R.mipmap.wallet_process_small_dot);
                mReviewSecondDot.setImageResource(R.mipmap.wallet_process_small_dot);

                mRemmittanceIv.setImageResource(R.mipmap.wallet_process_big_dot);
                mRemmittanceTv.setTextColor(getResources().getColor(R.color.white));
                mRemmittanceNameTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mRemmittanceTimeTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mRemmittanceTimeTv.setVisibility(View.VISIBLE);
                date = new Date(withDrawDetail.getAgentTransferAccountsTime());
                formatter = new SimpleDateFormat(
                        "yyyy" + "." + "MM" + "."
                                + "dd" + " " + "HH" + ":"
                                + "mm", Locale.getDefault());
                dateString = formatter.format(date);
                mRemmittanceTimeTv.setText(dateString);
                mRemmittanceFirstDot.setImageResource(R.mipmap.wallet_process_small_dot);
                mRemmittanceSecDot.setImageResource(R.mipmap.wallet_process_small_dot);

                mConfirmImageIv.setImageResource(R.mipmap.wallet_process_big_dot);
                mConfirmIndexTv.setTextColor(getResources().getColor(R.color.white));
                mConfirmTv.setTextColor(getResources().getColor(R.color.text_FA8924));
                mConfirmTime.setTextColor(getResources().getColor(R.color.text_FA8924));
                mConfirmTime.setVisibility(View.VISIBLE);
                // After a local confirmation this is the device time set in confirmReceipt; after
                // a reload it is whatever the server returns.
                date = new Date(withDrawDetail.getMemberConfirmTransferTime());
                formatter = new SimpleDateFormat(
                        "yyyy" + "." + "MM" + "."
                                + "dd" + " " + "HH" + ":"
                                + "mm", Locale.getDefault());
                dateString = formatter.format(date);
                mConfirmTime.setText(dateString);
                mDetailsStatuTv.setText(R.string.exchange_reward_successfully);
                mDetailsStatuTv.setTextColor(getResources().getColor(R.color.text_3EE6C3));
                mRemmittanceNotReceiveTv.setVisibility(View.GONE);
                mConfirmReceiveTv.setVisibility(View.GONE);
                return;
            // Any other status leaves every view and the bind-row setting unchanged.
            default:
                return;
        }
    }

    @Override
    public void initView() {
        // Only the id is read here; the request that uses it starts in loadData through
        // loadDetail.
        withDrawId = getIntent().getLongExtra("withDrawId", 0L);
    }

    @Override
    public boolean usesEventBus() {
        // Both @Subscribe methods below receive events only while this activity is registered with
        // EventBus, and this flag opts the screen into that.
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_with_draw_process;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(RefreshEvent msg) {
        // Reacts only to a refresh of type "refresh_process_appealid"; all other types are
        // ignored. The type must not be null, since hashCode is called on it.
        String type = msg.type;
        boolean isAppealIdRefresh = false;
        // The hash switch only narrows the candidates; the equals check decides, so a different
        // string with the same hash does not match.
        switch (type.hashCode()) {
            default:
                break;
            case 399709086:
                if (type.equals("refresh_process_appealid"))
                    isAppealIdRefresh = true;
                break;
        }
        if (isAppealIdRefresh) {
            // The event value must be an Integer; any other type throws ClassCastException, and
            // null throws when unboxed.
            int appealId = (Integer) msg.value;
            if (withDrawDetail != null) {
                withDrawDetail.setAppealId(appealId);
                // Only the model changes here and the timeline is not redrawn. The next tap on the
                // not-received label reads status 1, so it opens the appeal detail with this id
                // instead of the report screen.
                withDrawDetail.setStatus(1);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateBankInfoEvent(BankInfoEvent data) {
        mPhoneTv.setText(data.areaCode + " " + data.phone);
        // String concatenation turns a null field into the text "null" rather than failing.
        mBankTv.setText("" + data.bankInfo);
        areaCode = "" + data.areaCode;
        phone = "" + data.phone;
        bankInfo = "" + data.bankInfo;
        // Removing the sticky event stops it from being delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Override
    public void loadData() {
        // The constant is the receiver of equalsIgnoreCase, so a null sign flag counts as "not 0"
        // instead of throwing. Both branches hide the review step; they differ only in the
        // remittance step's name.
        if ("0".equalsIgnoreCase(AppConfig.getInstance().getUserBean().getSignFlag())) {
            mReviewCl.setVisibility(View.GONE);
            mReviewFirstDot.setVisibility(View.GONE);
            mReviewSecondDot.setVisibility(View.GONE);
            // With the review step hidden, remittance becomes step 3 and confirm step 4, which
            // keeps the numbering continuous.
            mRemmittanceTv.setText("3");
            mRemmittanceNameTv.setText(R.string.platform_remittance);
            mConfirmIndexTv.setText("4");
        } else {
            mReviewCl.setVisibility(View.GONE);
            mReviewFirstDot.setVisibility(View.GONE);
            mReviewSecondDot.setVisibility(View.GONE);
            mRemmittanceTv.setText("3");
            mRemmittanceNameTv.setText(R.string.agent_review);
            mConfirmIndexTv.setText("4");
        }
        // The request is asynchronous, so the listeners below can fire before any reply, which is
        // why each of them checks withDrawDetail for null.
        loadDetail();
        mRemmittanceNotReceiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (withDrawDetail != null) {
                    int status = withDrawDetail.getStatus();
                    // A status of 0 opens the report screen with the order number and id, and 1
                    // opens the appeal detail for the stored appeal id; any other status does
                    // nothing.
                    if (status == 0) {
                        WithDrawReportActivity.start(WithDrawProcessActivity.this,
                                withDrawDetail.getOrderNo(), withDrawDetail.getId());
                    } else if (status == 1) {
                        String appealId = String.valueOf(withDrawDetail.getAppealId());
                        WithdrawAppealDetailActivity.Companion.start(WithDrawProcessActivity.this, appealId, false);
                    }
                }
            }
        });
        mDetailCopyOrderNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = "";
                if (withDrawDetail != null)
                    text = withDrawDetail.getOrderNo();
                if (!TextUtils.isEmpty(text)) {
                    // The clipboard service is taken from the application context, and the toast
                    // appears only when a non-empty order number was copied.
                    ClipboardManager cm = (ClipboardManager) v.getContext().getApplicationContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(null, text));
                    ToastUtil.show(R.string.copied);
                }
            }
        });
        mConfirmReceiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReceipt();
            }
        });
    }

    /**
     * Returns a constant false, so every caller takes its non-review branch: the plate-only layout
     * in cases 1 and 4, and the extra plate-time write in case 2.
     */
    public final boolean isOperatorReviewRequired() {
        return false;
    }

    /**
     * Launches the screen with the withdrawal id under the same "withDrawId" key that initView
     * reads.
     */
    public static void start(Context context, long withDrawId) {
        Intent intent = new Intent(context, WithDrawProcessActivity.class);
        intent.putExtra("withDrawId", withDrawId);
        context.startActivity(intent);
    }
}
