/*
 * Queued screen callback that reports an activity pause, with the inherited elapsedRealtime, to
 * the service obtained from the listener's host.
 */
package app.live;

import android.app.Activity;
import android.os.RemoteException;

public final class ActivityPausedCallback extends AdExposureHost.ScreenCallback {
    public final Activity activity;
    public final AdExposureHost.Listener owner;

    public ActivityPausedCallback(AdExposureHost.Listener listener, Activity activity2) {
        // Qualified super call: binds the inner ScreenCallback to listener.host as its enclosing
        // instance.
        listener.host.super();
        this.owner = listener;
        this.activity = activity2;
    }

    @Override
    public final void execute() throws RemoteException {
        AdExposureHost.getService(owner.host).onActivityPaused(ActivityUtils.wrap(activity), elapsedRealtime);
    }
}
