/*
 * Binds three views from a withdraw-password dialog layout onto the fragment's fields, and clears
 * them again on unbind. The constructor looks each view up by id under source.
 * Utils.findRequiredViewAsType throws if an id is missing or the view has the wrong type.
 */
package com.velmenia.live.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.live.R;

public class WithdrawPasswordConfirmDialogFragment_ViewBinding implements Unbinder {
  public WithdrawPasswordConfirmDialogFragment target;

  public WithdrawPasswordConfirmDialogFragment_ViewBinding(WithdrawPasswordConfirmDialogFragment target,
      View source) {
    this.target = target;

    target.mCloseImage = Utils.findRequiredViewAsType(source, R.id.with_draw_confirm_close, "field 'mCloseImage'", ImageView.class);
    target.mPwdEt = Utils.findRequiredViewAsType(source, R.id.pass_word_view, "field 'mPwdEt'", PasswordEditText.class);
    target.mForgetPwdTv = Utils.findRequiredViewAsType(source, R.id.forget_pwd_tv, "field 'mForgetPwdTv'", TextView.class);
  }

  @Override
  public void unbind() {
    WithdrawPasswordConfirmDialogFragment target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseImage = null;
    target.mPwdEt = null;
    target.mForgetPwdTv = null;
  }
}
