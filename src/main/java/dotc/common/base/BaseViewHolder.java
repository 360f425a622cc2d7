package dotc.common.base;

import androidx.databinding.ViewDataBinding;

public class BaseViewHolder<T extends ViewDataBinding> extends com.chad.library.adapter.base.BaseViewHolder {
    /**
     * Hands the parent the binding's root view as the item view.
     */
    protected BaseViewHolder(T binding) {
        super(binding.getRoot());
    }
}
