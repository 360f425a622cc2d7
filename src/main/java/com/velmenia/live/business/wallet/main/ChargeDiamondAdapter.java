/*
 * Renders the product rows for buying diamonds. Each ChargeDetailBean shows its amount and a
 * price, and tapping the price forwards the bean to an ItemClickListener. The constructor's type
 * chooses between a money-unit price (0) and a format string (1). The inner ViewHolder looks up
 * its three views once and widens the price view for Arabic or Persian locales.
 */
package com.velmenia.live.business.wallet.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.charge.ChargeDetailBean;

import java.util.List;
import java.util.Locale;

import app.live.ItemClickListener;
import com.velmenia.live.core.utils.StaticMethodKt;

public class ChargeDiamondAdapter extends BaseQuickAdapter<ChargeDetailBean, ChargeDiamondAdapter.ViewHolder> {

    public ItemClickListener<ChargeDetailBean> clickListener;
    public int type;
    public int priceFormatRes = R.string.price_buy_diamonds_format;

    public ChargeDiamondAdapter(List data, int type) {
        super(R.layout.item_diamonds_buy, data);
        this.type = type;
        // Any type other than 0 or 1 keeps the buy-diamonds format, and convert uses the format
        // path for it.
        switch (type) {
            case 0:
                priceFormatRes = R.string.price_buy_diamonds_format;
                break;
            case 1:
                priceFormatRes = R.string.price_bean_to_diamods_format;
                break;
        }
    }

    public ChargeDiamondAdapter setItemClickListener(ItemClickListener<ChargeDetailBean> itemClickListener) {
        this.clickListener = itemClickListener;
        return this;
    }

    @Override
    public void convert(ViewHolder helper, ChargeDetailBean item) {
        // Rows whose layout lacks any of the three views are left unbound.
        if (helper == null || !helper.isViewsBound())
            return;

        // Type 0 joins unit, display unit and money: unit USD, display $ and money 4.99 give "USD
        // $4.99".
        if (type == 0)
            helper.priceView.setText(item.getMoneyUnit() + " " + item.getMoneyUnitDisp() + item.getMoney());
        else
            helper.priceView.setText("" + String.format((String) mContext.getText(priceFormatRes), item.getMoney()));

        // Appending an empty string makes the amount a String, so setText never reads a number as
        // a resource id.
        helper.countView.setText(item.getBuyAmount() + "");

        // Only the price view is clickable; the listener field is read at click time, so a
        // listener set later still applies.
        helper.priceView.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onItemClick(item);
        });
    }

    public class ViewHolder extends BaseViewHolder {

        public ImageView icon;
        public TextView countView;
        public TextView priceView;

        public ViewHolder(View itemView) {
            super(itemView);
            bindViews();
            if (priceView != null) {
                // Matched on the language code alone, ar or fa gives the price view a fixed width
                // of 150 dp.
                if (isRtlLanguage()) {
                    priceView.setWidth(StaticMethodKt.dp2px(150));
                }
            }
        }

        public boolean isViewsBound() {
            return icon != null && countView != null && priceView != null;
        }

        public void bindViews() {
            icon = itemView.findViewById(R.id.iv_user_icon);
            countView = itemView.findViewById(R.id.tv_count);
            priceView = itemView.findViewById(R.id.tv_price);
        }

        public boolean isRtlLanguage() {
            final String language = Locale.getDefault().getLanguage();
            return language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa");
        }
    }
}
