/*
 * Screen callback that asks the connected service for the test flag value and passes a null result
 * to the holder on failure.
 */
package app.live;

import android.os.RemoteException;

public final class TestFlagCallback extends ServiceConnector.ScreenCallback {
    public final ServiceConnector connector;
    public final ScreenCallbackHolder callback;
    public final int testFlag;

    public TestFlagCallback(ServiceConnector connector, ScreenCallbackHolder screenCallbackHolder, int i) {
        // Qualified super call, because the inner ScreenCallback needs its enclosing
        // ServiceConnector instance.
        connector.super();
        this.connector = connector;
        this.callback = screenCallbackHolder;
        this.testFlag = i;
    }

    @Override
    public final void onFailure() {
        this.callback.onResult(null);
    }

    @Override
    public final void execute() throws RemoteException {
        ServiceConnector.getService(this.connector).getTestFlag(this.callback, this.testFlag);
    }
}
