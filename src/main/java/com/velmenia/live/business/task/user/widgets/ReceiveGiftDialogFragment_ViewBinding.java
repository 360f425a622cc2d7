/*
 * Binds the dialog's views. The constructor looks up each view in the given source by id and
 * assigns it to the matching field of the fragment. unbind later clears those fields and the
 * stored target.
 */
package com.velmenia.live.business.task.user.widgets;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.live.R;

public class ReceiveGiftDialogFragment_ViewBinding implements Unbinder {
  public ReceiveGiftDialogFragment target;

  public ReceiveGiftDialogFragment_ViewBinding(ReceiveGiftDialogFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the source or the view is of another
    // type. The quoted field name goes into that error message.
    target.foreground_1 = Utils.findRequiredViewAsType(source, R.id.foreground_1, "field 'foreground_1'", ImageView.class);
    target.foreground_2 = Utils.findRequiredViewAsType(source, R.id.foreground_2, "field 'foreground_2'", ImageView.class);
    target.reward_1 = Utils.findRequiredViewAsType(source, R.id.reward_1, "field 'reward_1'", ImageView.class);
    target.reward_2 = Utils.findRequiredViewAsType(source, R.id.reward_2, "field 'reward_2'", ImageView.class);
    target.content_reward_1 = Utils.findRequiredViewAsType(source, R.id.content_reward_1, "field 'content_reward_1'", FrameLayout.class);
    target.content_reward_2 = Utils.findRequiredViewAsType(source, R.id.content_reward_2, "field 'content_reward_2'", FrameLayout.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.rewardContentLayout = Utils.findRequiredViewAsType(source, R.id.rewardContentLayout, "field 'rewardContentLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    ReceiveGiftDialogFragment target = this.target;
    // unbind can succeed only once. A second call finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind call fails at the check above
    // instead of touching the fragment.
    this.target = null;

    target.foreground_1 = null;
    target.foreground_2 = null;
    target.reward_1 = null;
    target.reward_2 = null;
    target.content_reward_1 = null;
    target.content_reward_2 = null;
    target.message = null;
    target.rewardContentLayout = null;
  }
}
