package dotc.common.base;

import androidx.databinding.ViewDataBinding;

public class BaseViewHolder<T extends ViewDataBinding> extends com.chad.library.adapter.base.BaseViewHolder {
    /**
     * Hands the parent a null item view.
     */
    protected BaseViewHolder() {
        super(null);
    }
}
