/*
 * Binds WithDrawStatuActivity's views by id into its fields and wires the failure report link to
 * onReportClick; unbind reverses both. The constructor keeps the report view in reportView so that
 * unbind can detach its listener after the target's fields are nulled. Calling unbind twice throws
 * IllegalStateException.
 */
package com.velmenia.live.business.wallet.coins.withdraw;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmenia.live.R;
import com.velmenia.live.ui.widget.MyToolBar;

public class WithDrawStatuActivity_ViewBinding implements Unbinder {
    public WithDrawStatuActivity target;

    public View reportView;

    public WithDrawStatuActivity_ViewBinding(final WithDrawStatuActivity target, View source) {
        this.target = target;

        View view;
        target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolBar'", MyToolBar.class);
        target.mStatuIv = Utils.findRequiredViewAsType(source, R.id.activity_with_draw_statu_icon, "field 'mStatuIv'", ImageView.class);
        target.mSuccLinear = Utils.findRequiredViewAsType(source, R.id.activity_with_draw_succ_linear, "field 'mSuccLinear'", LinearLayout.class);
        target.mWithDrawSuccNumTv = Utils.findRequiredViewAsType(source, R.id.with_draw_statu_succ_num, "field 'mWithDrawSuccNumTv'", TextView.class);
        target.mMoneyTv = Utils.findRequiredViewAsType(source, R.id.with_draw_statu_succ_money, "field 'mMoneyTv'", TextView.class);
        target.mFailLinear = Utils.findRequiredViewAsType(source, R.id.with_draw_fail_statu_linear, "field 'mFailLinear'", LinearLayout.class);
        // The view is found as a plain View first so that one instance can be cast into the field
        // and also kept for the click listener. The description names both uses, so a missing id
        // reports each of them.
        view = Utils.findRequiredView(source, R.id.with_draw_fail_report, "field 'mReportTv' and method 'onReportClick'");
        target.mReportTv = Utils.castView(view, R.id.with_draw_fail_report, "field 'mReportTv'", TextView.class);
        reportView = view;
        // The debouncing listener drops taps that arrive in quick succession, so one burst of taps
        // reaches onReportClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReportClick(p0);
            }
        });
        target.mFrozeLinear = Utils.findRequiredViewAsType(source, R.id.with_draw_froze_statu_linear, "field 'mFrozeLinear'", LinearLayout.class);
        target.mFrozeTime = Utils.findRequiredViewAsType(source, R.id.with_draw_froze_statu_time, "field 'mFrozeTime'", TextView.class);
        target.mStatuAllRela = Utils.findRequiredViewAsType(source, R.id.statu_all_rela, "field 'mStatuAllRela'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        WithDrawStatuActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so that a repeat call fails at the null check above.
        this.target = null;

        target.toolBar = null;
        target.mStatuIv = null;
        target.mSuccLinear = null;
        target.mWithDrawSuccNumTv = null;
        target.mMoneyTv = null;
        target.mFailLinear = null;
        target.mReportTv = null;
        target.mFrozeLinear = null;
        target.mFrozeTime = null;
        target.mStatuAllRela = null;

        // Detaching the listener releases the target, which the anonymous listener captured.
        reportView.setOnClickListener(null);
        reportView = null;
    }
}
