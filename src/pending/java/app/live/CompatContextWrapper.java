/*
 * Wraps a Context so that its resources, assets and theme come from a ThemedResources or
 * LegacyResources object built over the base context's resources. wrap reuses one wrapper per base
 * context through a static list of weak references guarded by WRAPPER_LOCK, so wrappers whose only
 * holder is that list can still be garbage-collected.
 */
package app.live;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CompatContextWrapper extends ContextWrapper {
    public final Resources mResources;
    public final Resources.Theme mTheme;
    public static final Object WRAPPER_LOCK = new Object();
    public static ArrayList<WeakReference<CompatContextWrapper>> mWrappers;

    public CompatContextWrapper(Context base) {
        super(base);
        // The themed path copies the base theme into a new theme of its own; the legacy path keeps
        // no theme and defers theme calls to the base.
        if (ThemedResources.isSupported()) {
            this.mResources = new ThemedResources(this, base.getResources());
            this.mTheme = this.mResources.newTheme();
            this.mTheme.setTo(base.getTheme());
        } else {
            this.mResources = new LegacyResources(this, base.getResources());
            this.mTheme = null;
        }

    }

    public static boolean shouldWrap(Context base) {
        // Skips a context that is already a wrapper or whose resources are already one of the two
        // wrapping types, so wrapping twice returns the same context; on API 21 and later it wraps
        // only when ThemedResources is supported.
        return !(base instanceof CompatContextWrapper) && !(base.getResources() instanceof LegacyResources) && !(base.getResources() instanceof ThemedResources) && (Build.VERSION.SDK_INT < 21 || ThemedResources.isSupported());
    }

    public static Context wrap(Context context) {
        if (!shouldWrap(context)) {
            return context;
        } else {
            synchronized (WRAPPER_LOCK) {
                if (mWrappers == null) {
                    mWrappers = new ArrayList<>();
                } else {
                    int i;
                    // Walks backwards so that removing an entry does not shift the entries still
                    // to be checked; cleared references are pruned here on each call.
                    for (i = mWrappers.size() - 1; i >= 0; --i) {
                        WeakReference<CompatContextWrapper> ref = mWrappers.get(i);
                        if (ref == null || ref.get() == null) {
                            mWrappers.remove(i);
                        }
                    }
                    for (i = mWrappers.size() - 1; i >= 0; --i) {
                        WeakReference<CompatContextWrapper> ref = mWrappers.get(i);
                        CompatContextWrapper wrapper = ref != null ? ref.get() : null;
                        // Matches by identity of the base context, so calling wrap on the same
                        // context again returns the existing wrapper.
                        if (wrapper != null && wrapper.getBaseContext() == context) {
                            return wrapper;
                        }
                    }
                }
                CompatContextWrapper wrapper = new CompatContextWrapper(context);
                mWrappers.add(new WeakReference<>(wrapper));
                return wrapper;
            }
        }
    }

    public AssetManager getAssets() {
        return this.mResources.getAssets();
    }

    public Resources getResources() {
        return this.mResources;
    }

    public Resources.Theme getTheme() {
        // On the legacy path, mTheme is null, so both theme calls below act on the base context's
        // theme.
        return this.mTheme == null ? super.getTheme() : this.mTheme;
    }

    public void setTheme(int resid) {
        if (this.mTheme == null) {
            super.setTheme(resid);
        } else {
            this.mTheme.applyStyle(resid, true);
        }
    }
}
