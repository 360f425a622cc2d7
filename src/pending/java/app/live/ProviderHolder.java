/*
 * Holds one process-wide default AppLifecycleListener, created when the class is loaded.
 */
package app.live;

public final class ProviderHolder {

    public static volatile AppLifecycleListener defaultProvider;

    static {
        defaultProvider =  new DefaultAppLifecycleListener(null);
    }

    public static AppLifecycleListener getDefaultProvider() {
        return defaultProvider;
    }

}
