/*
 * Plugin contract for initializing, starting with or without a mode, and checking availability,
 * each against a Context.
 */
package app.live;

import android.content.Context;

public interface PluginLifecycle {
    void initialize(Context context);

    void start(Context context);

    void start(Context context, int mode);

    boolean isAvailable(Context context);
}
