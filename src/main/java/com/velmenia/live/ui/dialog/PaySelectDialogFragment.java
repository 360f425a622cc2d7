/*
 * Dialog that reports bottom gravity to its base class and inflates dialog_pay_select, which holds
 * two payment-option rows with selection images plus confirm and dismiss controls. All four
 * controls are routed to one click handler, and PaySelectDialogFragment_ViewBinding fills the
 * fields.
 */
package com.velmenia.live.ui.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.velmenia.live.R;

import app.live.BaseRxDialogFragment;

public class PaySelectDialogFragment extends BaseRxDialogFragment {

    @BindView(R.id.google_select)
    public ImageView googleSelect;

    @BindView(R.id.codapay_selest)
    public ImageView codapaySelect;

    @BindView(R.id.google_rel)
    public ConstraintLayout googleRel;

    @BindView(R.id.codapay_rel)
    public ConstraintLayout codapayRel;

    /**
     * One handler serves four ids, so the passed view's id is what tells the two option rows,
     * confirm and dismiss apart.
     */
    @OnClick({R.id.google_rel,R.id.confirm_pay,R.id.dismiss,R.id.codapay_rel})
    public void onClick(View view){
        throw null;
    }

    @Override
    public void initViews(View view) {
    }

    @Override
    public int getGravity() {
        return android.view.Gravity.BOTTOM;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_pay_select;
    }

}
