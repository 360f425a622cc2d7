/*
 * Finds the settings screen's toolbar, rows, labels, spinner and finish icon in the source view
 * and stores them on the SettingActivity. Each of the eight rows gets a debounced click listener
 * that forwards to the single onClick. The binding keeps its own reference to every clickable row
 * so unbind can remove those listeners later. unbind clears the activity's fields first and then
 * the listeners, and may only be called once.
 */
package com.velmenia.live.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmenia.live.R;
import com.velmenia.live.ui.widget.MyToolBar;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null marks the binding as already released.
   */
  public SettingActivity target;

  public View bindListView;

  public View blackListView;

  public View clearCacheView;

  public View logOutView;

  public View nonageConventionView;

  public View liveDataView;

  public View communityConventionView;

  public View privacyPolicyView;

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing from the source hierarchy or the view has
    // another type. A layout mismatch therefore fails at bind time, with the field named in the
    // message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", MyToolBar.class);
    view = Utils.findRequiredView(source, R.id.cl_black_list, "field 'clBlackList' and method 'onClick'");
    target.clBlackList = Utils.castView(view, R.id.cl_black_list, "field 'clBlackList'", ConstraintLayout.class);
    blackListView = view;
    // All eight row listeners call the same onClick with the tapped view, and onClick tells them
    // apart by id. The debouncing base class drops a click that arrives while another debounced
    // click is still being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_live_data, "field 'clLiveData' and method 'onClick'");
    target.clLiveData = Utils.castView(view, R.id.cl_live_data, "field 'clLiveData'", ConstraintLayout.class);
    liveDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_log_out, "field 'tvLogOut' and method 'onClick'");
    target.tvLogOut = Utils.castView(view, R.id.cl_log_out, "field 'tvLogOut'", ConstraintLayout.class);
    logOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_bind_list, "field 'mBindList' and method 'onClick'");
    target.mBindList = Utils.castView(view, R.id.cl_bind_list, "field 'mBindList'", ConstraintLayout.class);
    bindListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Views with no click handler are only looked up and cast; the binding keeps no reference to
    // them.
    target.packageName = Utils.findRequiredViewAsType(source, R.id.set_packageName, "field 'packageName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cl_community_convention, "field 'clCommunityConvention' and method 'onClick'");
    target.clCommunityConvention = Utils.castView(view, R.id.cl_community_convention, "field 'clCommunityConvention'", ConstraintLayout.class);
    communityConventionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_nonage_convention, "field 'clNonageConvention' and method 'onClick'");
    target.clNonageConvention = Utils.castView(view, R.id.cl_nonage_convention, "field 'clNonageConvention'", ConstraintLayout.class);
    nonageConventionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_privacy_policy, "field 'clPrivacyPolicy' and method 'onClick'");
    target.clPrivacyPolicy = Utils.castView(view, R.id.cl_privacy_policy, "field 'clPrivacyPolicy'", ConstraintLayout.class);
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_clear_cache, "field 'clClearCache' and method 'onClick'");
    target.clClearCache = Utils.castView(view, R.id.cl_clear_cache, "field 'clClearCache'", ConstraintLayout.class);
    clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // These three views are the ones the clear-cache flow toggles, so the layout must contain them
    // even while they are hidden.
    target.txtSettingClearCache = Utils.findRequiredViewAsType(source, R.id.txt_setting_clear_cache, "field 'txtSettingClearCache'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.imageViewClearFinish = Utils.findRequiredViewAsType(source, R.id.imageView_clear_finish, "field 'imageViewClearFinish'", ImageView.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind throws instead of running again, since every view reference below is already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.clBlackList = null;
    target.clLiveData = null;
    target.tvLogOut = null;
    target.mBindList = null;
    target.packageName = null;
    target.clCommunityConvention = null;
    target.clNonageConvention = null;
    target.clPrivacyPolicy = null;
    target.clClearCache = null;
    target.txtSettingClearCache = null;
    target.progressBar = null;
    target.imageViewClearFinish = null;

    // Clearing each row's listener releases the anonymous listeners that capture the activity.
    blackListView.setOnClickListener(null);
    blackListView = null;
    liveDataView.setOnClickListener(null);
    liveDataView = null;
    logOutView.setOnClickListener(null);
    logOutView = null;
    bindListView.setOnClickListener(null);
    bindListView = null;
    communityConventionView.setOnClickListener(null);
    communityConventionView = null;
    nonageConventionView.setOnClickListener(null);
    nonageConventionView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    clearCacheView.setOnClickListener(null);
    clearCacheView = null;
  }
}
