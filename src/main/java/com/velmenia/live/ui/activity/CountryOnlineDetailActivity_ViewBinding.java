/*
 * Binds the toolbar of CountryOnlineDetailActivity from source and clears it again on unbind,
 * which throws if it is called a second time.
 */
package com.velmenia.live.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.live.R;
import com.velmenia.live.ui.widget.MyToolBar;

public class CountryOnlineDetailActivity_ViewBinding implements Unbinder {
    public CountryOnlineDetailActivity target;

    public CountryOnlineDetailActivity_ViewBinding(CountryOnlineDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not a MyToolBar.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", MyToolBar.class);
    }

    @Override
    public void unbind() {
        CountryOnlineDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
    }
}
