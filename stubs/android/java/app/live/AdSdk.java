// Stand-in for the ad SDK the app starts at launch: no ad service is reached from here, so init
// completes at once and reports success.
package app.live;

import android.app.Application;

public final class AdSdk {
    private static final AdSdk INSTANCE = new AdSdk();

    private AdSdk() {
    }

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    public void init(Application application, InitCallback callback) {
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public interface InitCallback {
        void onInitialized();

        void onFailed();
    }
}
