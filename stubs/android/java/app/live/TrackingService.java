// Stand-in for the app's analytics tracker (which reports to outside analytics services): it
// records nothing, as no analytics service is reached from here.
package app.live;

import android.content.Context;

public final class TrackingService {
    private TrackingService() {
    }

    public static void init(Context context, TrackingConfig config) {
    }

    public static void setDebug(boolean debug) {
    }

    /**
     * No attribution service answers here, so the listener is never called.
     */
    public static void setAttributionListener(AttributionListener listener) {
    }

    public static void setUserId(String userId) {
    }

    public static void track(String event, String category, String action, String label, String value, String identify) {
    }

    public static void flush() {
    }
}
