/*
 * Binds purchase history rows through a holder that looks up its four views once. Each bind builds
 * a colored price line, formats the pay time with DateUtils, prefixes the order number with a
 * localized label, and chooses a payment icon from the pay type. buildPriceText picks the unit
 * text for the pay type and colors everything after the diamond count.
 */
package com.velmenia.live.ui.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.OrderHistoryPageBean;

import app.live.DateUtils;

public class OrderHistoryAdapter extends BaseQuickAdapter<OrderHistoryPageBean.OrderHistory, OrderHistoryAdapter.OrderHistoryViewHolder> {

    public OrderHistoryAdapter() {
        super(R.layout.item_order_history);
    }

    @Override
    public void convert(OrderHistoryViewHolder helper, OrderHistoryPageBean.OrderHistory item) {
        // Returns early when the holder is null or any of its four views were not found in the
        // layout, leaving the row unchanged instead of throwing.
        if (helper == null || !helper.isBound()) {
            return;
        }

        // 价格
        helper.priceView.setText(buildPriceText(item.getDiamondAmount() + "", item.getCostAmount() + "", item.getPayType(), item.getMoneyUnit()));

        // 购买时间
        helper.createTimeView.setText(DateUtils.formatDateDefault(item.getPayTime()));

        // 订单号
        helper.orderIdView.setText(mContext.getString(R.string.order_number) + item.getOrderNo());

        // Pay types map to icons as follows: -7, -2 and -1 show the system icon, 1 shows Apple, 2
        // shows Google, and 0, -3 to -6 and any other value show the coin icon.
        switch (item.getPayType()) { //buyCurrencyType 购买类型 0 金币 1 苹果 2谷歌
            case -7:
                // 支付方式
                helper.payStyleView.setImageResource(R.mipmap.wallet_img_payment_system);
                break;
            case -2:
                // 支付方式
                helper.payStyleView.setImageResource(R.mipmap.wallet_img_payment_system);
                break;
            case -1:
                // 支付方式
                helper.payStyleView.setImageResource(R.mipmap.wallet_img_payment_system);
                break;
            case -6:
                // 支付方式
                helper.payStyleView.setImageResource(R.mipmap.wallet_img_payment_coin);
                break;
            case -5:
                // 支付方式
                helper.payStyleView.setImageResource(R.mipmap.wallet_img_payment_coin);
                break;
            case 1:
                // 支付方式
                helper.payStyleView.setImageResource(R.mipmap.wallet_img_payment_apple);
                break;
            case 2://谷歌
                // 支付方式
                helper.payStyleView.setImageResource(R.mipmap.wallet_img_payment_google);
                break;
            case 0:
                // 支付方式
                helper.payStyleView.setImageResource(R.mipmap.wallet_img_payment_coin);
                break;
            case -4:
                // 支付方式
                helper.payStyleView.setImageResource(R.mipmap.wallet_img_payment_coin);
                break;
            case -3:
                // 支付方式
                helper.payStyleView.setImageResource(R.mipmap.wallet_img_payment_coin);
                break;
            default:
                // 支付方式
                helper.payStyleView.setImageResource(R.mipmap.wallet_img_payment_coin);
                break;
        }

    }

    /**
     * Builds the diamond count, a space, the diamonds label, a space, then the cost and unit with
     * no space between them. E.g. diamonds "100", cost "4.99" and unit "USD" give "100 " + label +
     * " 4.99USD".
     */
    public final SpannableStringBuilder buildPriceText(String diamondAmount, String costAmount, int buyCurrencyType, String moneyUnit) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String prefix = diamondAmount + " " + mContext.getString(R.string.diamonds) + " ";
        switch (buyCurrencyType) { //buyCurrencyType 购买类型 0 金币 1 苹果 2谷歌
            case -2:
                if (moneyUnit == null) {
                    moneyUnit = mContext.getString(R.string.price_buy_diamonds);
                }
                break;
            case -1:
                if (moneyUnit == null) {
                    moneyUnit = mContext.getString(R.string.price_buy_diamonds);
                }
                break;
            // Type 0 always replaces the given unit: "PARALAR" when the device language is
            // Turkish, otherwise the coins string upper-cased.
            case 0:
                String language = mContext.getResources().getConfiguration().locale.getLanguage();
                if (language.equals("tr")) {
                    moneyUnit = "PARALAR";
                } else {
                    moneyUnit = mContext.getResources().getString(R.string.coins).toUpperCase();
                }
                break;
            case 1:
            case 2:
                // Types 1 and 2, like -1, -2 and every other type, keep the caller's unit. They
                // fall back to the price_buy_diamonds string only when the unit is null.
                if (moneyUnit == null) {
                    moneyUnit = mContext.getString(R.string.price_buy_diamonds);
                }
                break;
            default:
                if (moneyUnit == null) {
                    moneyUnit = mContext.getString(R.string.price_buy_diamonds);
                }
                break;
        }
        builder.append(prefix);
        builder.append(costAmount);
        builder.append(moneyUnit);
        // The span starts at the prefix length, so only the cost and unit get the colorff9e00
        // color, e.g. "4.99USD" in the example above. SPAN_EXCLUSIVE_INCLUSIVE means text appended
        // at the end later would take the color too.
        builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorff9e00)),
                prefix.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Keeps direct references to the row's views, found once in the constructor, so binding does
     * no repeated lookups.
     */
    public class OrderHistoryViewHolder extends BaseViewHolder {

        public ImageView payStyleView;
        public TextView orderIdView;
        public TextView priceView;
        public TextView createTimeView;

        public OrderHistoryViewHolder(View view) {
            super(view);
            bindViews();
        }

        public void bindViews() {
            payStyleView = (ImageView) itemView.findViewById(R.id.iv_pay_style);
            orderIdView = (TextView) itemView.findViewById(R.id.tv_order_id);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            createTimeView = (TextView) itemView.findViewById(R.id.tv_create_time);
        }

        /**
         * True only when all four lookups found their views; convert checks this before touching
         * any field.
         */
        public boolean isBound() {
            return payStyleView != null && orderIdView != null && priceView != null && createTimeView != null;
        }
    }
}
