/*
 * Binds the activity's myToolBar field to the view with id myToolBar inside source, and unbind
 * clears it. A second unbind throws IllegalStateException because target has already been nulled.
 */
package com.velmenia.live.business.letter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.live.R;
import com.velmenia.live.ui.widget.MyToolBar;

public class ConversationListActivity_ViewBinding implements Unbinder {
  public ConversationListActivity target;

  public ConversationListActivity_ViewBinding(ConversationListActivity target, View source) {
    this.target = target;

    // Butterknife throws here if the view is absent or is not a MyToolBar.
    target.myToolBar = Utils.findRequiredViewAsType(source, R.id.myToolBar, "field 'myToolBar'", MyToolBar.class);
  }

  @Override
  public void unbind() {
    ConversationListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myToolBar = null;
  }
}
