/*
 * Lists diamond purchase records. For each row, convert formats the pay time (read as epoch
 * milliseconds) with the pattern yyyy-MM-dd HH:mm, then fills in the order number, cost and
 * diamond count.
 */
package com.velmenia.live.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.WalletWithDrawHistoryDiamondContentBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WalletWithDrawHistoryDiamondAdapter extends BaseQuickAdapter<WalletWithDrawHistoryDiamondContentBean, WalletWithDrawHistoryDiamondAdapter.DiamondHistoryViewHolder> {

    public WalletWithDrawHistoryDiamondAdapter() {
        super(R.layout.wallet_diamond_history_item);
    }

    @Override
    public void convert(DiamondHistoryViewHolder viewHolder, WalletWithDrawHistoryDiamondContentBean item) {
        Date date = new Date(item.getPayTime());
        // A new formatter is built on every bind, using the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String formattedDate = dateFormat.format(date);
        // The order number is appended directly after the label text, with no separator added
        // here.
        viewHolder.orderNoText.setText(mContext.getString(R.string.order_number)+ item.getOrderNo());
        viewHolder.timeText.setText(formattedDate);
        // The cost amount is appended after a colon and space exactly as the bean returns it.
        viewHolder.moneyText.setText(mContext.getResources().getString(R.string.coins_to_exchange_reward)+ ": " + item.getCostAmount());
        // intValue keeps only the whole diamond count; concatenating an empty string turns it into
        // text.
        viewHolder.coinText.setText(item.getDiamondAmount().intValue()+"");
    }

    public class DiamondHistoryViewHolder extends BaseViewHolder {

        public TextView orderNoText;
        public TextView moneyText;
        public TextView timeText;
        public TextView coinText;

        public DiamondHistoryViewHolder(View view) {
            super(view);
            orderNoText = view.findViewById(R.id.wallet_with_draw_ordernum);
            moneyText = view.findViewById(R.id.wallet_with_draw_money);
            timeText = view.findViewById(R.id.wallet_with_draw_time);
            coinText = view.findViewById(R.id.wallet_with_draw_coin);
        }
    }

}
