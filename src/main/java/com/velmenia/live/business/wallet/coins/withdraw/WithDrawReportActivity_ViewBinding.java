/*
 * Binds the withdrawal report screen's views into the fields of a WithDrawReportActivity and
 * clears them again. The constructor looks up ten views by id in the given source view and assigns
 * each one to the target. unbind drops the target reference and nulls the same ten fields. No
 * listeners are attached here, so unbinding only releases references. unbind may run once per
 * binding; a second call throws.
 */
package com.velmenia.live.business.wallet.coins.withdraw;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.live.R;

public class WithDrawReportActivity_ViewBinding implements Unbinder {
    public WithDrawReportActivity target;

    public WithDrawReportActivity_ViewBinding(WithDrawReportActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is missing from the layout or
        // the view has another type, so the layout must contain every one of these ids.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.mOrderNum = Utils.findRequiredViewAsType(source, R.id.problem_order_num, "field 'mOrderNum'", TextView.class);
        target.mProblemDescriptionEdit = Utils.findRequiredViewAsType(source, R.id.problem_description_edit, "field 'mProblemDescriptionEdit'", EditText.class);
        target.mProblemDescriptionEditNumTv = Utils.findRequiredViewAsType(source, R.id.problem_description_edit_num, "field 'mProblemDescriptionEditNumTv'", TextView.class);
        target.mEvidenceCountTv = Utils.findRequiredViewAsType(source, R.id.evidence_count, "field 'mEvidenceCountTv'", TextView.class);
        target.mEmailEdit = Utils.findRequiredViewAsType(source, R.id.email_edit, "field 'mEmailEdit'", EditText.class);
        target.mPhoneNumTv = Utils.findRequiredViewAsType(source, R.id.phone_num, "field 'mPhoneNumTv'", TextView.class);
        target.mSubmit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'mSubmit'", TextView.class);
        target.mEvidenceRecycler = Utils.findRequiredViewAsType(source, R.id.evidence_recycler, "field 'mEvidenceRecycler'", RecyclerView.class);
        target.iv_clear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'iv_clear'", ImageView.class);
    }

    @Override
    public void unbind() {
        WithDrawReportActivity target = this.target;
        // The target reference doubles as the bound flag, which is why it is cleared before the
        // fields. A repeated unbind therefore lands in this branch instead of nulling the fields
        // twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.scrollView = null;
            target.mOrderNum = null;
            target.mProblemDescriptionEdit = null;
            target.mProblemDescriptionEditNumTv = null;
            target.mEvidenceCountTv = null;
            target.mEmailEdit = null;
            target.mPhoneNumTv = null;
            target.mSubmit = null;
            target.mEvidenceRecycler = null;
            target.iv_clear = null;
        }
    }
}
