/*
 * Wires a PaySelectDialogFragment to its layout. Both selection images are only stored in fields.
 * Both option rows are stored and also given click listeners. The dismiss and confirm views get
 * listeners only. Every listener forwards the tapped view to the fragment's single onClick, and
 * unbind later nulls the fragment fields and detaches all four listeners.
 */
package com.velmenia.live.ui.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmenia.live.R;

public class PaySelectDialogFragment_ViewBinding implements Unbinder {
    public PaySelectDialogFragment target;

    /**
     * These four references exist so unbind can remove each listener; dismiss and confirm have no
     * fragment field, so this object is the only place they are kept.
     */
    public View googleRelView;

    public View codapayRelView;

    public View dismissView;

    public View confirmPayView;

    public PaySelectDialogFragment_ViewBinding(final PaySelectDialogFragment target, View source) {
        this.target = target;

        View view;
        target.googleSelect = Utils.findRequiredViewAsType(source, R.id.google_select, "field 'googleSelect'", ImageView.class);
        target.codapaySelect = Utils.findRequiredViewAsType(source, R.id.codapay_selest, "field 'codapaySelect'", ImageView.class);
        // The row is first looked up untyped so the same View can be cast into the
        // ConstraintLayout field and then kept for its listener; the description names both uses
        // so a missing id reports each.
        view = Utils.findRequiredView(source, R.id.google_rel, "field 'googleRel' and method 'onClick'");
        target.googleRel = Utils.castView(view, R.id.google_rel, "field 'googleRel'", ConstraintLayout.class);
        googleRelView = view;
        // The library's DebouncingOnClickListener passes a click on to doClick only while no other
        // debounced click is pending. This means near-simultaneous taps across these four views
        // reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
                throw null;
            }
        });
        view = Utils.findRequiredView(source, R.id.codapay_rel, "field 'codapayRel' and method 'onClick'");
        target.codapayRel = Utils.castView(view, R.id.codapay_rel, "field 'codapayRel'", ConstraintLayout.class);
        codapayRelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
                throw null;
            }
        });
        // Only the method appears in the description here, because this id binds to no field.
        view = Utils.findRequiredView(source, R.id.dismiss, "method 'onClick'");
        dismissView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
                throw null;
            }
        });
        view = Utils.findRequiredView(source, R.id.confirm_pay, "method 'onClick'");
        confirmPayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
                throw null;
            }
        });
    }

    @Override
    public void unbind() {
        PaySelectDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.googleSelect = null;
        target.codapaySelect = null;
        target.googleRel = null;
        target.codapayRel = null;

        // Each listener is cleared before its reference is dropped, so the view no longer holds
        // the anonymous listener that points back at the fragment.
        googleRelView.setOnClickListener(null);
        googleRelView = null;
        codapayRelView.setOnClickListener(null);
        codapayRelView = null;
        dismissView.setOnClickListener(null);
        dismissView = null;
        confirmPayView.setOnClickListener(null);
        confirmPayView = null;
    }
}
