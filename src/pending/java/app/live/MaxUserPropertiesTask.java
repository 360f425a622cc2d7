/*
 * Queued call that asks the bound screen service for an app's max user properties and passes the
 * holder as the callback. If the call fails, onError completes the holder with a null result.
 */
package app.live;

import android.os.RemoteException;

public final class MaxUserPropertiesTask extends ScreenClassProxy.ScreenCallback {
	public final ScreenClassProxy service;
	public final String appName;
	public final ScreenCallbackHolder callback;


	public MaxUserPropertiesTask(ScreenClassProxy service, String appName, ScreenCallbackHolder callback) {
		service.super();
		this.service = service;
		this.appName = appName;
		this.callback = callback;
	}

	@Override
	public final void execute() throws RemoteException {
		ScreenClassProxy.getService(service).getMaxUserProperties(appName, callback);
	}

	@Override
	public final void onError() {
		callback.setResult(null);
	}
}
