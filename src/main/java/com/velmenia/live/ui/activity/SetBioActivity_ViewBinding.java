/*
 * Wires SetBioActivity's views and handlers. It finds the save button, the counter and the text
 * field, routes save clicks to sava through a debouncing listener, and forwards the field's
 * onTextChanged to onTextChange. It keeps the save view, the field and the watcher so that unbind
 * can detach them.
 */
package com.velmenia.live.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmenia.live.R;

public class SetBioActivity_ViewBinding implements Unbinder
{
    public SetBioActivity target;
    /**
     * Kept, together with textWatcher, so that unbind removes the very watcher it added.
     */
    public View nameView;
    public TextWatcher textWatcher;
    public View saveView;
    
    public SetBioActivity_ViewBinding(final SetBioActivity target, final View view) {
        this.target = target;
        final View viewById = Utils.findRequiredView(view, R.id.tv_save, "field 'tvSave' and method 'sava'");
        target.tvSave = Utils.castView(viewById, R.id.tv_save, "field 'tvSave'", TextView.class);
        this.saveView = viewById;
        // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap does not
        // call sava twice.
        viewById.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                target.sava(view);
            }
        });
        target.tvCount = Utils.findRequiredViewAsType(view, R.id.tv_count, "field 'tvCount'", TextView.class);
        final View viewById2 = Utils.findRequiredView(view, R.id.et_name, "field 'etName' and method 'onTextChange'");
        target.etName = Utils.castView(viewById2, R.id.et_name, "field 'etName'", EditText.class);
        this.nameView = viewById2;
        ((TextView)viewById2).addTextChangedListener(this.textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
            }
            
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            }
            
            @Override
            public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
                target.onTextChange(charSequence, n, n2, n3);
            }
        });
    }
    
    @Override
    public void unbind() {
        final SetBioActivity target = this.target;
        // Throws on a second call. Otherwise it clears the fields and detaches both the click
        // listener and the watcher, so neither calls into the activity after unbinding.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvSave = null;
        target.tvCount = null;
        target.etName = null;
        this.saveView.setOnClickListener(null);
        this.saveView = null;
        ((TextView)this.nameView).removeTextChangedListener(this.textWatcher);
        this.textWatcher = null;
        this.nameView = null;
    }
}
