/*
 * Shows a list of withdrawal records, each with one highlighted audit stage, the coins withdrawn,
 * the dollar amount and the creation time. convert switches on the record's audit status string.
 * For codes 1 to 5 it makes exactly one status label and its indicator visible and hides the other
 * three pairs; codes 1 and 2 share the review pair and differ only in its text. The amounts and
 * time are then written for every record, with the time formatted by a single SimpleDateFormat
 * owned by the adapter.
 */
package com.velmenia.live.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.WalletWithDrawHistoryBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WalletWithDrawHistoryAdapter extends BaseQuickAdapter<WalletWithDrawHistoryBean, WalletWithDrawHistoryAdapter.WithDrawHistoryViewHolder> {

    /**
     * Created once per adapter and reused by every convert call, with pattern yyyy.MM.dd HH:mm in
     * the device's default locale and time zone.
     */
    public final SimpleDateFormat dateFormat;

    public WalletWithDrawHistoryAdapter() {
        super(R.layout.wallet_with_draw_history_item);
        dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
    }

    @Override
    public void convert(WithDrawHistoryViewHolder viewHolder, WalletWithDrawHistoryBean item) {
        // Rows are recycled, so each case sets all eight status views explicitly. A status outside
        // 1 to 5 falls to default, which keeps whatever visibility the recycled row last had. A
        // switch on a String throws NullPointerException when the status is null.
        switch (item.getAuditStatus()){
            case "1":
            case "2":
                viewHolder.reviewStatus.setVisibility(View.VISIBLE);
                // Picks the text for the shared review pair: status 1 shows the auditing string,
                // status 2 the paying string.
                if ("1".equalsIgnoreCase(item.getAuditStatus())){
                    viewHolder.reviewStatus.setText(mContext.getResources().getString(R.string.auditing));
                }else if ("2".equalsIgnoreCase(item.getAuditStatus())){
                    viewHolder.reviewStatus.setText(mContext.getResources().getString(R.string.paying));
                }
                viewHolder.reviewIndicator.setVisibility(View.VISIBLE);
                viewHolder.approvalStatus.setVisibility(View.GONE);
                viewHolder.approvalIndicator.setVisibility(View.GONE);
                viewHolder.refuseStatus.setVisibility(View.GONE);
                viewHolder.refuseIndicator.setVisibility(View.GONE);
                viewHolder.remittedStatus.setVisibility(View.GONE);
                viewHolder.refuseRemittedIndicator.setVisibility(View.GONE);
                break;
            case "4"://过审
                viewHolder.reviewStatus.setVisibility(View.GONE);
                viewHolder.reviewIndicator.setVisibility(View.GONE);
                viewHolder.approvalStatus.setVisibility(View.VISIBLE);
                viewHolder.approvalIndicator.setVisibility(View.VISIBLE);
                viewHolder.refuseStatus.setVisibility(View.GONE);
                viewHolder.refuseIndicator.setVisibility(View.GONE);
                viewHolder.remittedStatus.setVisibility(View.GONE);
                viewHolder.refuseRemittedIndicator.setVisibility(View.GONE);
                break;
            case "3"://已出款
                viewHolder.reviewStatus.setVisibility(View.GONE);
                viewHolder.reviewIndicator.setVisibility(View.GONE);
                viewHolder.approvalStatus.setVisibility(View.GONE);
                viewHolder.approvalIndicator.setVisibility(View.GONE);
                viewHolder.refuseStatus.setVisibility(View.GONE);
                viewHolder.refuseIndicator.setVisibility(View.GONE);
                viewHolder.remittedStatus.setVisibility(View.VISIBLE);
                viewHolder.refuseRemittedIndicator.setVisibility(View.VISIBLE);
                break;
            case "5"://不过审
                viewHolder.reviewStatus.setVisibility(View.GONE);
                viewHolder.reviewIndicator.setVisibility(View.GONE);
                viewHolder.approvalStatus.setVisibility(View.GONE);
                viewHolder.approvalIndicator.setVisibility(View.GONE);
                viewHolder.refuseStatus.setVisibility(View.VISIBLE);
                viewHolder.refuseIndicator.setVisibility(View.VISIBLE);
                viewHolder.remittedStatus.setVisibility(View.GONE);
                viewHolder.refuseRemittedIndicator.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // intValue keeps only the whole part of the coin amount, so 150.9 is shown as 150.
        viewHolder.moneyText.setText(mContext.getResources().getString(R.string.coins_to_exchange_reward)+ ": " + item.getWithdrawGold().intValue());
        // No space is added before USD, so an amount of 12.5 reads as $ 12.5USD.
        viewHolder.coinText.setText("$ " + item.getWithdrawUsd() + "USD");
        // The creation time is read as milliseconds since the epoch.
        Date date = new Date(item.getCreateTime());
        String formattedDate = dateFormat.format(date); // 使用 DateFormat 实现时间格式化
        viewHolder.timeText.setText(formattedDate);
    }

    public class WithDrawHistoryViewHolder extends BaseViewHolder {

        public TextView moneyText;
        public TextView timeText;
        public TextView coinText;
        //审核过程中
        public TextView reviewStatus;
        public TextView reviewIndicator;
        //审核通过
        public TextView approvalStatus;
        public TextView approvalIndicator;
        //审核失败
        public TextView refuseStatus;
        public TextView refuseIndicator;
        //出款
        public TextView remittedStatus;
        public TextView refuseRemittedIndicator;

        /**
         * Each text view is looked up once per inflated row, so convert can reuse the references
         * on every bind.
         */
        public WithDrawHistoryViewHolder(View view) {
            super(view);
            moneyText = view.findViewById(R.id.wallet_with_draw_money);
            timeText = view.findViewById(R.id.wallet_with_draw_time);
            coinText = view.findViewById(R.id.wallet_with_draw_coin);
            approvalStatus = view.findViewById(R.id.wallet_with_draw_approval_statu);
            refuseStatus = view.findViewById(R.id.wallet_with_draw_refuse_statu);
            reviewStatus = view.findViewById(R.id.wallet_with_draw_review_statu);
            remittedStatus = view.findViewById(R.id.wallet_with_draw_remitt_statu);

            approvalIndicator = view.findViewById(R.id.wallet_with_draw_approval_statu_indi);
            refuseIndicator = view.findViewById(R.id.wallet_with_draw_refuse_statu_indi);
            reviewIndicator = view.findViewById(R.id.wallet_with_draw_review_statu_indi);
            refuseRemittedIndicator = view.findViewById(R.id.wallet_with_draw_refuse_remitted_indi);
        }
    }

}
