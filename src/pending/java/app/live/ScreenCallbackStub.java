package app.live;

import android.os.RemoteException;

/**
 * Requests the current screen class for the callback; on failure the callback receives null.
 */
public final class ScreenCallbackStub extends ScreenClassProxy.ScreenCallback {
    public final ScreenCallbackHolder callback;
    public final ScreenClassProxy     owner;

    public ScreenCallbackStub(ScreenClassProxy owner, ScreenCallbackHolder callback) {
        // The qualified super call is required because ScreenCallback is an inner class of
        // ScreenClassProxy.
        owner.super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void runRemote() throws RemoteException {
        ScreenClassProxy.getService(owner).getCurrentScreenClass(callback);
    }

    @Override
    public final void onFailure() {
        // Callers receive null instead of an exception when the remote call fails.
        callback.sendResult(null);
    }
}
