// Stand-in helper for RongCloud IMKit 2.x fragments, in-process, for running under Robolectric.
package io.rong.imkit.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/** Layout lookup, view search and main-thread hand-off shared by the kit's fragments. */
final class FragmentSupport {
    private static Handler handler;

    private FragmentSupport() {
    }

    /**
     * Inflates the app's own layout of that name (an app overrides the kit's screens that way),
     * or returns null when the app has none.
     */
    static View inflateAppLayout(LayoutInflater inflater, ViewGroup container, String name) {
        Context context = inflater.getContext();
        int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
        return id == 0 ? null : inflater.inflate(id, container, false);
    }

    /** The app's id of that name, or View.NO_ID. */
    static int appId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? View.NO_ID : id;
    }

    /**
     * A group more views can be added to: the inflated view itself when it is such a group,
     * otherwise a vertical LinearLayout holding it (or an empty one when there is none).
     */
    static ViewGroup container(Context context, View inflated) {
        if (inflated instanceof ViewGroup && !(inflated instanceof AdapterView)) {
            return (ViewGroup) inflated;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (inflated != null) {
            layout.addView(inflated, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        return layout;
    }

    /** The first view of that type in the tree, depth first, or null. */
    static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void runOnMain(Runnable task) {
        Looper main = Looper.getMainLooper();
        if (main == null || Looper.myLooper() == main) {
            task.run();
            return;
        }
        synchronized (FragmentSupport.class) {
            if (handler == null) {
                handler = new Handler(main);
            }
        }
        handler.post(task);
    }
}
