/*
 * Passes location requests to a LocationProvider built from the base client's serviceProvider.
 * requestUpdates and disconnect both lock on that provider, so a disconnect cannot overlap with
 * registering updates. On disconnect, a connected client first removes all updates and closes the
 * provider, logging any failure, and then the base disconnect runs.
 */
package app.live;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.internal.location.zzbd;

public final class LocationClient  extends BaseGmsClient {
    public final LocationProvider locationClient;

    public LocationClient(Context context, Looper looper, GmsApiClient.ConnectionCallbacks connectionCallbacks, GmsApiClient.ConnectionFailedListener connectionFailedListener, String str, ClientSettings clientSettings) {
        super(context, looper, connectionCallbacks, connectionFailedListener, str, clientSettings);
        // serviceProvider is inherited and is read only after the base constructor has run.
        this.locationClient = new LocationProvider(context, serviceProvider);
    }

    public final void requestUpdates(zzbd request, ResultListener<LocationResult2> resultListener, LocationCallbacks locationCallbacks) throws RemoteException {
        synchronized (this.locationClient) {
            this.locationClient.requestUpdates(request, resultListener, locationCallbacks);
        }
    }

    public final void removeUpdates(ResultListener.ListenerHolder<LocationResult2> listenerHolder, LocationCallbacks locationCallbacks) throws RemoteException {
        this.locationClient.removeUpdates(listenerHolder, locationCallbacks);
    }

    @Override
    public final void disconnect() {
        synchronized (this.locationClient) {
            if (isConnected()) {
                try {
                    this.locationClient.removeAllUpdates();
                    this.locationClient.close();
                } catch (Exception e) {
                    Log.e("LocationClientImpl", "Client disconnected before listeners could be cleaned up", e);
                }
            }
            // Runs even if cleanup failed or the client was not connected.
            super.disconnect();
        }
    }
}
