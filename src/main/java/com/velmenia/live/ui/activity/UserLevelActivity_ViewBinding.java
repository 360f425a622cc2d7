/*
 * Connects the six view fields of UserLevelActivity to views under a given root, and later
 * releases them. The constructor looks each view up by id. unbind drops the target and nulls every
 * field, and a second unbind then throws IllegalStateException.
 */
package com.velmenia.live.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.live.R;

public class UserLevelActivity_ViewBinding implements Unbinder {
  private UserLevelActivity target;

  public UserLevelActivity_ViewBinding(UserLevelActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // field name goes into that error message.
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    target.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
    target.tvCurrentLevel = Utils.findRequiredViewAsType(source, R.id.tv_current_level, "field 'tvCurrentLevel'", TextView.class);
    target.tvNextLevel = Utils.findRequiredViewAsType(source, R.id.tv_next_level, "field 'tvNextLevel'", TextView.class);
    target.tvIntervalUp = Utils.findRequiredViewAsType(source, R.id.up, "field 'tvIntervalUp'", TextView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    UserLevelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_icon = null;
    target.tvLevel = null;
    target.tvCurrentLevel = null;
    target.tvNextLevel = null;
    target.tvIntervalUp = null;
    target.pb = null;
  }
}
