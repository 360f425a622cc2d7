/*
 * Connects UserInforSupplementActivity's fields and handlers to the views under a root view. Each
 * required view is looked up and cast, failing with the given description if it is missing or of
 * the wrong type. Clickable views get DebouncingOnClickListener wrappers that call onClick or
 * onSexChoose, and et_name gets a TextWatcher that forwards to onNameChange. Every view that
 * receives a listener is also kept in a field here, so unbind can detach the same listeners it
 * attached. unbind nulls the activity's fields, removes each listener, and throws if it is called
 * a second time.
 */
package com.velmenia.live.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.velmenia.live.R;

public class UserInforSupplementActivity_ViewBinding implements Unbinder {
  private UserInforSupplementActivity target;

  /**
   * These view fields exist only so that unbind can remove the listeners set in the constructor.
   */
  private View iconView;

  private View nextView;

  private View nameView;

  /**
   * The watcher instance is kept because removeTextChangedListener needs the same object that was
   * added.
   */
  private TextWatcher nameTextWatcher;

  private View birthdayView;

  private View cancelView;

  private View okView;

  private View cameraView;

  private View rb1View;

  private View rb2View;

  private View skipView;

  private View avatarView;

  public UserInforSupplementActivity_ViewBinding(final UserInforSupplementActivity target,
      View source) {
    this.target = target;

    View view;
    // Views that are both a field and a click target are looked up once, and castView then checks
    // the type before the field is assigned.
    view = Utils.findRequiredView(source, R.id.iv_icon, "field 'iv_icon' and method 'onClick'");
    target.iv_icon = Utils.castView(view, R.id.iv_icon, "field 'iv_icon'", RoundedImageView.class);
    iconView = view;
    // The debouncing wrapper drops rapid repeat clicks, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'rg'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tv_next' and method 'onClick'");
    target.tv_next = Utils.castView(view, R.id.tv_next, "field 'tv_next'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_name, "field 'et_name' and method 'onNameChange'");
    target.et_name = Utils.castView(view, R.id.et_name, "field 'et_name'", EditText.class);
    nameView = view;
    // Only onTextChanged forwards to the activity, matching the TEXT_CHANGED callback the handler
    // was declared with.
    nameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onNameChange(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(nameTextWatcher);
    view = Utils.findRequiredView(source, R.id.tx_birthday, "field 'tx_birthday' and method 'onClick'");
    target.tx_birthday = Utils.castView(view, R.id.tx_birthday, "field 'tx_birthday'", TextView.class);
    birthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.datePicker = Utils.findRequiredViewAsType(source, R.id.datePicker, "field 'datePicker'", DatePicker.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onClick'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvOk, "field 'tvOk' and method 'onClick'");
    target.tvOk = Utils.castView(view, R.id.tvOk, "field 'tvOk'", TextView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.mLoadingView, "field 'mLoadingView'", ConstraintLayout.class);
    target.mCheckIv = Utils.findRequiredViewAsType(source, R.id.mCheckIv, "field 'mCheckIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_camera, "field 'iv_camera' and method 'onClick'");
    target.iv_camera = Utils.castView(view, R.id.iv_camera, "field 'iv_camera'", ImageView.class);
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // rb1 and rb2 get listeners but no activity field, since the activity reads them through rg
    // and the clicked view.
    view = Utils.findRequiredView(source, R.id.rb1, "method 'onSexChoose'");
    rb1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSexChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb2, "method 'onSexChoose'");
    rb2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSexChoose(p0);
      }
    });
    // tv_skip and tv_avatar also have only a handler, which routes into the shared onClick switch.
    view = Utils.findRequiredView(source, R.id.tv_skip, "method 'onClick'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_avatar, "method 'onClick'");
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserInforSupplementActivity target = this.target;
    // Nulling target first makes a repeated unbind fail here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_icon = null;
    target.rg = null;
    target.tv_next = null;
    target.et_name = null;
    target.tx_birthday = null;
    target.datePicker = null;
    target.constraintLayout = null;
    target.cancel = null;
    target.tvOk = null;
    target.mLoadingView = null;
    target.mCheckIv = null;
    target.iv_camera = null;

    // Removing each listener stops the views from calling back into the activity after unbind.
    iconView.setOnClickListener(null);
    iconView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    ((TextView) nameView).removeTextChangedListener(nameTextWatcher);
    nameTextWatcher = null;
    nameView = null;
    birthdayView.setOnClickListener(null);
    birthdayView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
    rb1View.setOnClickListener(null);
    rb1View = null;
    rb2View.setOnClickListener(null);
    rb2View = null;
    skipView.setOnClickListener(null);
    skipView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
  }
}
