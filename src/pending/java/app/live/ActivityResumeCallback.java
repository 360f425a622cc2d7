/*
 * Screen callback that, on resume, tells the host's listener the activity resumed, passing
 * AdValues.resolve of the activity and the inherited event time.
 */
package app.live;

import android.app.Activity;
import android.os.RemoteException;

public final class ActivityResumeCallback extends AdExposureHost.ScreenCallback {
    public final Activity activity;
    public final AdExposureHost.ScreenHolder outer;
    @Override public final void onResumed() throws RemoteException {
        AdExposureHost.getListener(outer.host).onActivityResumed(AdValues.resolve(activity), eventTime);

    }
    public ActivityResumeCallback(AdExposureHost.ScreenHolder outer, Activity activity){
        // ScreenCallback is an inner class, so its constructor needs the enclosing host instance
        // given in this qualified form.
        outer.host.super();
        this.outer = outer;
        this.activity = activity;
    }
}
