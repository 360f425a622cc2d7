package app.live;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The Google advertising id of this device.
 */
public final class AdvertisingIds {
    private AdvertisingIds() {
    }

    /**
     * "" when Play services give none. The lookup blocks, so call it off the main thread.
     */
    public static String getGaid(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
