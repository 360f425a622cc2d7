/*
 * Binds FansActivity's toolbar, recycler view and refresh layout by id from source into the
 * activity's fields, and unbind nulls them so the activity no longer holds the views. The recycler
 * view id comes from the com.lxj.xpopup R class imported at the top; the other two come from the
 * app's own R class.
 */
package com.velmenia.live.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lxj.xpopup.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velmenia.live.ui.widget.MyToolBar;

public class FansActivity_ViewBinding implements Unbinder {
  public FansActivity target;

  public FansActivity_ViewBinding(FansActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, com.velmenia.live.R.id.toolbar, "field 'toolbar'", MyToolBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, com.velmenia.live.R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    FansActivity target = this.target;
    // unbind works once: the first call clears the target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
