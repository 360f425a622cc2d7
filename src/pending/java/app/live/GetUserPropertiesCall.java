/*
 * A queued request that, when executed, passes the origin, property name and includeAll flag to
 * the service returned by ScreenClassProxy.getService, together with the stored callback. On
 * failure the callback instead receives null through zza.
 */
package app.live;

import android.os.RemoteException;

public final class GetUserPropertiesCall extends ScreenClassProxy.ScreenCallback {
    public final ScreenClassProxy service;
	public final String origin;
	public final String propertyName;
	public final boolean includeAll;
	public final ScreenCallbackHolder callback;

	public GetUserPropertiesCall(ScreenClassProxy service, String origin, String propertyName, boolean includeAll, ScreenCallbackHolder callback) {
        // ScreenCallback is an inner class of ScreenClassProxy, so its constructor needs the
        // enclosing instance given this way.
        service.super();
        this.service = service;
		this.origin = origin;
		this.propertyName = propertyName;
		this.includeAll = includeAll;
        this.callback = callback;
	}

	@Override
	public final void execute() throws RemoteException {
		ScreenClassProxy.getService(this.service).getUserProperties(origin, propertyName, includeAll, this.callback);
	}

	@Override
	public final void onFailure() {
		this.callback.zza(null);
	}

}
