/*
 * Connects a SetNameActivity's save label, count label, name field and delete icon to its fields
 * and handlers, and undoes all of it on unbind. The constructor finds each view in the source
 * hierarchy and stores it on the activity. It also keeps its own reference to each view that got a
 * listener, so unbind can detach those listeners. unbind may run once; a second call throws
 * because target is already null.
 */
package com.velmenia.live.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmenia.live.R;

public class SetNameActivity_ViewBinding implements Unbinder {
  public SetNameActivity target;

  public View saveView;

  public View nameView;

  public TextWatcher nameWatcher;

  public View deleteView;

  public SetNameActivity_ViewBinding(final SetNameActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws instead of returning null when the id is absent, so a layout without
    // tv_save fails here at bind time, with the quoted description in the message.
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'sava'");
    target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
    saveView = view;
    // DebouncingOnClickListener drops a click that arrives while another debounced click is still
    // being dispatched, so a rapid double tap reaches sava once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sava(clicked);
      }
    });
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.et_name, "field 'etName' and method 'onTextChange'");
    target.etName = Utils.castView(view, R.id.et_name, "field 'etName'", EditText.class);
    nameView = view;
    // Only onTextChanged is forwarded; the before and after callbacks stay empty. onTextChange
    // therefore sees each edit with its start, removed count and inserted count.
    nameWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChange(s, start, before, count);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(nameWatcher);
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onCLick'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCLick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SetNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSave = null;
    target.tvCount = null;
    target.etName = null;
    target.ivDelete = null;

    // The listeners and the watcher capture the activity, so they are cleared here to keep a view
    // that outlives the activity from holding it.
    saveView.setOnClickListener(null);
    saveView = null;
    ((TextView) nameView).removeTextChangedListener(nameWatcher);
    nameWatcher = null;
    nameView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
