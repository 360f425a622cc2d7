/*
 * Dialog reporting centered gravity whose layout, sign_in_dialog, holds a Lottie animation view
 * that the binding class stores in lavDialogBox; initViews adds no setup.
 */
package com.velmenia.live.ui.dialog;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.velmenia.live.R;

import app.live.BaseRxDialogFragment;

public class SignInAnimDialogFragment extends BaseRxDialogFragment {

    @BindView(R.id.lav_dialog_box)
    public LottieAnimationView lavDialogBox;

    @Override
    public void initViews(android.view.View view) {
    }

    @Override
    public int getGravity() {
        return android.view.Gravity.CENTER;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.sign_in_dialog;
    }
}
