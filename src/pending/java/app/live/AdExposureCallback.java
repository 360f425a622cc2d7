/*
 * Screen callback whose dispatch asks the proxy's exposure host to begin exposure for one ad unit,
 * passing adUnitId and the inherited hostId.
 */
package app.live;

import android.os.RemoteException;

public final class AdExposureCallback extends ScreenClassProxy.ScreenCallback {
    public final ScreenClassProxy proxy;
    public final String adUnitId;

    public AdExposureCallback(final ScreenClassProxy proxy, final String adUnitId) {
        proxy.super();
        this.proxy = proxy;
        this.adUnitId = adUnitId;
    }

    @Override
    public final void dispatch() throws RemoteException {
        ScreenClassProxy.getExposureHost(this.proxy).beginAdUnitExposure(this.adUnitId, this.hostId);
    }
}
