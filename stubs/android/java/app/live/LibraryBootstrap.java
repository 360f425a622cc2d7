// Stand-in for the start-up hook of a third-party library the app starts at launch
// (initThirdLibrary); nothing is started here.
package app.live;

import android.content.Context;

public final class LibraryBootstrap {
    private LibraryBootstrap() {
    }

    public static void init(Context context) {
    }
}
