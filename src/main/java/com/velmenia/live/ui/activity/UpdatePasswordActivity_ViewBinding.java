/*
 * Looks up the activity's pager and toolbar under the source view, failing at once if either is
 * missing or has the wrong type, and clears both fields on unbind.
 */
package com.velmenia.live.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.live.ui.widget.MyToolBar;

import dotc.common.view.NoScrollViewPager;

import com.velmenia.live.R;

public class UpdatePasswordActivity_ViewBinding implements Unbinder {
  private UpdatePasswordActivity target;

  public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target, View source) {
    this.target = target;

    target.viewPage = Utils.findRequiredViewAsType(source, R.id.view_page, "field 'viewPage'", NoScrollViewPager.class);
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.title, "field 'toolBar'", MyToolBar.class);
  }

  @Override
  public void unbind() {
    UpdatePasswordActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPage = null;
    target.toolBar = null;
  }
}
