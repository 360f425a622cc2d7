/*
 * Assigns the password activity's four view fields from the inflated layout by id, each through
 * ButterKnife's required lookup, and nulls them all on unbind so the activity no longer holds its
 * views.
 */
package com.velmenia.live.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.live.R;
import com.velmenia.live.ui.widget.PasswordEditText;

public class UnicoWithDrawPassWordActiv_ViewBinding implements Unbinder {
  public UnicoWithDrawPassWordActiv target;

  public UnicoWithDrawPassWordActiv_ViewBinding(UnicoWithDrawPassWordActiv target, View source) {
    this.target = target;

    // Each lookup also casts the view to the field's type, so an id that points to a different
    // widget class fails here instead of later.
    target.mPassWordEt = Utils.findRequiredViewAsType(source, R.id.pass_word_view, "field 'mPassWordEt'", PasswordEditText.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.pass_word_title, "field 'mTitleTv'", TextView.class);
    target.mConfirmTv = Utils.findRequiredViewAsType(source, R.id.pass_word_confirm, "field 'mConfirmTv'", TextView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRootView'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    UnicoWithDrawPassWordActiv target = this.target;
    // Unbinding twice throws, because the first call sets target to null before it clears the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPassWordEt = null;
    target.mTitleTv = null;
    target.mConfirmTv = null;
    target.mRootView = null;
  }
}
