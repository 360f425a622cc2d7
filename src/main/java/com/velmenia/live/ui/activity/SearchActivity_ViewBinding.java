/*
 * Assigns the five views that SearchActivity declares with @BindView, finding each by id under the
 * given root view, and clears them again in unbind.
 */
package com.velmenia.live.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velmenia.live.ui.widget.MyToolBar;

import com.velmenia.live.R;

/**
 * Binds SearchActivity's views; every id comes from the app's R.
 */
public class SearchActivity_ViewBinding implements Unbinder
{
    public SearchActivity target;
    
    /**
     * Each lookup is required: a missing id or a wrong view type fails here, with the field name
     * in the message, instead of leaving a null field.
     */
    public SearchActivity_ViewBinding(final SearchActivity target, final View view) {
        this.target = target;
        target.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", MyToolBar.class);
        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(view, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.noMatchText = Utils.findRequiredViewAsType(view, com.velmenia.live.R.id.no_match_text, "field 'noMatchText'", TextView.class);
        target.noMatchLInear = Utils.findRequiredViewAsType(view, com.velmenia.live.R.id.no_match_linear, "field 'noMatchLInear'", LinearLayout.class);
    }
    
    @Override
    public void unbind() {
        final SearchActivity target = this.target;
        // A second unbind throws, because target was already set to null; clearing the fields lets
        // the activity drop its view references.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.title = null;
        target.recyclerView = null;
        target.refreshLayout = null;
        target.noMatchText = null;
        target.noMatchLInear = null;
    }
}
