/*
 * Butter Knife binding for VipSuccessActivity. The constructor looks up the three bound views in
 * source and writes them into the activity's fields. unbind nulls those fields and drops the
 * target, and throws if the bindings were already cleared.
 */
package com.velmenia.live.ui.fragment.vip;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ruffian.library.widget.RTextView;
import com.velmenia.live.R;

public class VipSuccessActivity_ViewBinding implements Unbinder {
  public VipSuccessActivity target;

  public VipSuccessActivity_ViewBinding(VipSuccessActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so layout
    // and field types must match.
    target.recycle = Utils.findRequiredViewAsType(source, R.id.recycle, "field 'recycle'", RecyclerView.class);
    target.btn = Utils.findRequiredViewAsType(source, R.id.btn, "field 'btn'", RTextView.class);
    target.cl_content = Utils.findRequiredViewAsType(source, R.id.cl_content, "field 'cl_content'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    VipSuccessActivity target = this.target;
    // A second unbind call lands here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycle = null;
    target.btn = null;
    target.cl_content = null;
  }
}
