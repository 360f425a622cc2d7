/*
 * Screen callback that, when dispatched, tells the screen's exposure host an activity was
 * destroyed, passing the activity's key and the inherited hostId; a RemoteException propagates to
 * the caller.
 */
package app.live;

import android.app.Activity;
import android.os.RemoteException;

public final class ActivityDestroyCallback extends ScreenClassProxy.ScreenCallback {
    public final ScreenClassProxy.ActivityHost owner;
    public final Activity activity;

    public ActivityDestroyCallback(final ScreenClassProxy.ActivityHost owner, final Activity activity) {
        owner.screen.super();
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void dispatch() throws RemoteException {
        ScreenClassProxy.getExposureHost(this.owner.screen).onActivityDestroyed(ActivityUtils.getActivityKey(this.activity), this.hostId);
    }
}
