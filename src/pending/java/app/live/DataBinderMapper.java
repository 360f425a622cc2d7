/*
 * Abstract mapping from a layout id to a generated ViewDataBinding, for either one root view or an
 * array of root views.
 */
package app.live;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view,
        int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] view,
        int layoutId);
}
