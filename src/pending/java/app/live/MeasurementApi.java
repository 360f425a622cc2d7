/*
 * Interface to a measurement service. It reads app, instance and screen identifiers and user
 * properties, takes events and bundles keyed by strings, registers a listener, switches collection
 * on or off, and hands out event ids.
 */
package app.live;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface MeasurementApi {
    String getScreenName();

    List<Bundle> ExistingPeriodicWorkPolicy(String str, String str2);

    Map<String, Object> getUserProperties(String str, String str2, boolean z);

    void values(Bundle bundle);

    void beginExposure(String str);

    void enqueue(String str, String str2, Bundle bundle);

    void invoke(String str, String str2, Object obj);

    void registerListener(MeasurementListener listener);

    String getScreenClass();

    void endExposure(String str);

    void enqueueUniquePeriodicWork(String str, String str2, Bundle bundle);

    void setCollectionEnabled(boolean z);

    int getCondition(String str);

    String getAppInstanceId();

    String getAppId();

    long generateEventId();
}
