// Stand-in for androidx.databinding:databinding-runtime's ViewDataBinding, which no registry here
// serves. The code uses it only as a type bound (dotc.common.base.BaseViewHolder).
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
