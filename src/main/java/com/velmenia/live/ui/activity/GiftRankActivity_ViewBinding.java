/*
 * Binds the three views of GiftRankActivity from a layout root and releases them again: the
 * constructor fills the activity's fields and unbind clears them.
 */
package com.velmenia.live.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.velmenia.live.R;
import com.velmenia.live.ui.widget.MyToolBar;

import dotc.common.view.NoScrollViewPager;

public class GiftRankActivity_ViewBinding implements Unbinder {
  public GiftRankActivity target;

  public GiftRankActivity_ViewBinding(GiftRankActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name goes into that message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", MyToolBar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NoScrollViewPager.class);
    target.tab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tab'", TabLayout.class);
  }

  @Override
  public void unbind() {
    GiftRankActivity target = this.target;
    // unbind may run only once; a second call fails here because target was nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.viewPager = null;
    target.tab = null;
  }
}
