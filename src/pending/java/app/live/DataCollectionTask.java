/*
 * A ScreenCallback of one AdExposureHost whose execute passes the fixed enabled flag to
 * setDataCollectionEnabled on that host's service.
 */
package app.live;

import android.os.RemoteException;

public final class DataCollectionTask extends AdExposureHost.ScreenCallback {

    public final AdExposureHost analytics;

    public final boolean enabled;

    public DataCollectionTask(AdExposureHost analytics, boolean enabled) {
        // Makes analytics the enclosing instance of the inner superclass.
        analytics.super();
        this.analytics = analytics;
        this.enabled = enabled;
    }

    @Override
    public final void execute() throws RemoteException {

        AdExposureHost.getService(this.analytics).setDataCollectionEnabled(this.enabled);
    }
}
