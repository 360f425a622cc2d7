/*
 * Binder IInterface with three callbacks that receive a result object, an availability object and
 * an enabled flag; each may throw RemoteException.
 */
package app.live;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzbf;
import com.google.android.gms.internal.location.zzo;

public interface LocationListenerStub extends IInterface {
    void onLocationResult(zzo locationResult) throws RemoteException;
    void onLocationAvailability(zzbf locationAvailability) throws RemoteException;
    void onEnabledChanged(boolean enabled) throws RemoteException;
}
