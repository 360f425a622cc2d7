/*
 * Binder interface whose single call sends one Bundle and returns a reply Bundle.
 */
package app.live;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface BundleRemote extends IInterface {
    Bundle exchange(Bundle request)
        throws RemoteException;
}
