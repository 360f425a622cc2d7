/*
 * Queued screen callback that asks the host's service to reset analytics data, passing the
 * inherited timestamp.
 */
package app.live;

import android.os.RemoteException;

public final class AnalyticsResetCallback extends AdExposureHost.ScreenCallback {
    public final AdExposureHost service;

    public AnalyticsResetCallback(AdExposureHost adExposureHost) {
        adExposureHost.super();
        this.service = adExposureHost;
    }

    @Override
    public final void execute() throws RemoteException {
        AdExposureHost.getService(service).resetAnalyticsData(timestamp);
    }
}
