/*
 * Binds each payment-method row from a PayTypeBean: the bean's numeric pay type picks the label
 * string and whether the linear_vi_pay_show view is shown.
 */
package com.velmenia.live.business.wallet.diamonds;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.charge.PayTypeBean;

import java.util.List;

public class WalletDiamondsPayTypeAdapter extends BaseQuickAdapter<PayTypeBean, BaseViewHolder> {

    public WalletDiamondsPayTypeAdapter(List<PayTypeBean> data) {
        // Every row inflates item_pay_type, and the list passed in becomes the adapter's backing
        // data.
        super(R.layout.item_pay_type, data);
    }

    @Override
    public void convert(BaseViewHolder helper, PayTypeBean bean) {
        // Types 5, 6, 7 and 8 show linear_vi_pay_show, and types 2 and 3 hide it; there is no
        // default branch, so any other value leaves the row's text and visibility as the recycled
        // view last had them.
        switch (bean.getPayType()) {
            case 7:
                helper.setText(R.id.tv_pay_type, R.string.pay_qrcode);
                helper.getView(R.id.linear_vi_pay_show).setVisibility(View.VISIBLE);
                break;
            case 5:
                helper.setText(R.id.tv_pay_type, R.string.pay_bank);
                helper.getView(R.id.linear_vi_pay_show).setVisibility(View.VISIBLE);
                break;
            case 6:
                helper.setText(R.id.tv_pay_type, R.string.pay_wallet);
                helper.getView(R.id.linear_vi_pay_show).setVisibility(View.VISIBLE);
                break;
            case 2:
                helper.setText(R.id.tv_pay_type, R.string.google_pay_txt);
                helper.getView(R.id.linear_vi_pay_show).setVisibility(View.GONE);
                break;
            case 3:
                helper.setText(R.id.tv_pay_type, R.string.codapay_txt);
                helper.getView(R.id.linear_vi_pay_show).setVisibility(View.GONE);
                break;
            case 8:
                helper.setText(R.id.tv_pay_type, R.string.pay_paypal);
                helper.getView(R.id.linear_vi_pay_show).setVisibility(View.VISIBLE);
                break;
        }
    }
}
