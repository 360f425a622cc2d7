/*
 * Binds OrderHistoryActivity's RecyclerView and SmartRefreshLayout fields from a layout root and
 * nulls them again in unbind.
 */
package com.velmenia.live.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velmenia.live.R;

public class OrderHistoryActivity_ViewBinding implements Unbinder {
  public OrderHistoryActivity target;

  public OrderHistoryActivity_ViewBinding(OrderHistoryActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refersh, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    OrderHistoryActivity target = this.target;
    // Clearing target first makes a repeated unbind throw instead of nulling the fields twice;
    // after unbind, the activity must not touch these views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
