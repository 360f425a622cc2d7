/*
 * Fills BlackListActivity's bound view fields from the inflated layout and clears them again on
 * unbind.
 */
package com.velmenia.live.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lxj.xpopup.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velmenia.live.ui.widget.MyToolBar;

public class BlackListActivity_ViewBinding implements Unbinder {
  public BlackListActivity target;

  public BlackListActivity_ViewBinding(BlackListActivity target, View source) {
    this.target = target;

    // Each lookup fails if the view is missing or has another type; the recyclerView id comes from
    // the imported com.lxj.xpopup R class and the other ids from the app's R.
    target.toolbar = Utils.findRequiredViewAsType(source, com.velmenia.live.R.id.toolbar, "field 'toolbar'", MyToolBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, com.velmenia.live.R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.noBlackText = Utils.findRequiredViewAsType(source, com.velmenia.live.R.id.no_black_text, "field 'noBlackText'", TextView.class);
  }

  @Override
  public void unbind() {
    BlackListActivity target = this.target;
    // A second unbind throws, because the target reference is cleared before the fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.refreshLayout = null;
    target.noBlackText = null;
  }
}
