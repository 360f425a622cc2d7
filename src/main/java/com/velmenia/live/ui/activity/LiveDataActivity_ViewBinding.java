/*
 * Attaches LiveDataActivity's RecyclerView and refresh layout from the inflated layout and
 * detaches them in unbind, which may be called only once.
 */
package com.velmenia.live.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velmenia.live.R;

public class LiveDataActivity_ViewBinding implements Unbinder {
  public LiveDataActivity target;

  public LiveDataActivity_ViewBinding(LiveDataActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // Looks up the id refersh; if it is missing or is not a SmartRefreshLayout, the call throws
    // with the quoted field name in the message.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refersh, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    LiveDataActivity target = this.target;
    // Nulling target before the fields makes any later unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
