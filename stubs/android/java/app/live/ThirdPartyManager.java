// Stand-in for the third-party SDK bundle the app starts at launch (initThirdLibrary): those SDKs
// reach outside services, so nothing is started here.
package app.live;

import android.content.Context;

public final class ThirdPartyManager {
    private static final ThirdPartyManager INSTANCE = new ThirdPartyManager();

    private ThirdPartyManager() {
    }

    public static ThirdPartyManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
