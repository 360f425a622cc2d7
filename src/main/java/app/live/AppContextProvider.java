/*
 * Holds the application context for code that has none; it is null until init runs.
 */
package app.live;

import android.content.Context;

/**
 * Holds the application context; App.onCreate hands it in.
 */
public final class AppContextProvider {
    private static Context context;

    private AppContextProvider() {
    }

    public static void init(Context app) {
        // Stores the application context, so an activity passed in is not kept alive.
        context = app.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }
}
