/*
 * Finds lav_dialog_box under the given root as a LottieAnimationView and stores it in the
 * fragment's lavDialogBox, failing if it is absent or of another type. unbind clears that field
 * and throws IllegalStateException on a second call.
 */
package com.velmenia.live.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.velmenia.live.R;

public class SignInAnimDialogFragment_ViewBinding implements Unbinder {
    public SignInAnimDialogFragment target;

    public SignInAnimDialogFragment_ViewBinding(SignInAnimDialogFragment target, View source) {
        this.target = target;

        target.lavDialogBox = Utils.findRequiredViewAsType(source, R.id.lav_dialog_box, "field 'lavDialogBox'", LottieAnimationView.class);
    }

    @Override
    public void unbind() {
        SignInAnimDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lavDialogBox = null;
    }
}
