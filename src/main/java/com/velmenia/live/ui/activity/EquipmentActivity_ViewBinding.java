/*
 * Binds EquipmentActivity's view fields. The constructor looks up the tab layout, toolbar and
 * pager by id in source and stores them on the target. unbind later nulls those fields so the
 * activity stops holding the views. findRequiredViewAsType fails at bind time when a view is
 * absent or of the wrong type.
 */
package com.velmenia.live.ui.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.velmenia.live.R;
import com.velmenia.live.ui.widget.MyToolBar;

public class EquipmentActivity_ViewBinding implements Unbinder {
  public EquipmentActivity target;

  public EquipmentActivity_ViewBinding(EquipmentActivity target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.myToolBar, "field 'mToolBar'", MyToolBar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    EquipmentActivity target = this.target;
    // unbind works once: the first call clears the target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.mToolBar = null;
    target.viewPager = null;
  }
}
