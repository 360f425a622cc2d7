/*
 * Binds ProductListActivity's recycler and refresh views from the inflated layout, and clears them
 * again on unbind.
 */
package com.velmenia.live.business.wallet.diamonds.product;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lxj.xpopup.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ProductListActivity_ViewBinding implements Unbinder {
  public ProductListActivity activity;

  public ProductListActivity_ViewBinding(ProductListActivity activity, View source) {
    this.activity = activity;
    // The recycler id comes from the xpopup library's R class, matching the id in the activity's
    // @BindView.
    activity.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    activity.refreshLayout = Utils.findRequiredViewAsType(source, 2131298296, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ProductListActivity activity = this.activity;
    // A second unbind throws, since the first one clears the activity reference.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");

    this.activity = null;
    activity.recyclerView = null;
    activity.refreshLayout = null;
  }
}
