/*
 * Groups four lookup structures for views: saved values per view, views keyed by int id, a set of
 * views, and views keyed by name.
 */
package app.live;

import android.util.SparseArray;
import android.view.View;

public class ViewCache {
    public final CompactMap<View, ViewValues> viewStates = new CompactMap<View, ViewValues>();
    public final SparseArray<View> viewsById = new SparseArray<View>();
    public final CompactCollection<View> viewSet = new CompactCollection<View>();
    public final CompactMap<String, View> viewsByName = new CompactMap<String, View>();
}
