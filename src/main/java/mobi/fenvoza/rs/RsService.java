/*
 * Exposes a binder through which another process can signal this app. The first transmit after the
 * process starts reports an event carrying the payload taken from the bind intent. The static
 * flags track state across binders: onStartCommand and onBind set started, and onBind first copies
 * the previous started value into wasStarted. transmit reports only while wasStarted is false,
 * then sets it, so only the first transmit on that path reports.
 */
package mobi.fenvoza.rs;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.live.BinderStrings;
import app.live.IRemoteService;
import app.live.PropertiesBuilder;
import app.live.Reporter;
import app.live.RsStrings;

public class RsService extends IntentService {
	/**
	 * volatile because onBind and onStartCommand run on the main thread while transmit runs on
	 * binder threads.
	 */
	public static volatile boolean started = false;
	public static volatile boolean wasStarted = false;

	public class RemoteBinder extends IRemoteService.Stub {
		public String payload = null;

		public RemoteBinder(String payload) {
			this.payload = payload;
		}

		@Override
		public boolean transmit(String msg) {
			// Example: a bind with no earlier start leaves wasStarted false, so the first transmit
			// reports and returns true; every later call returns false.
			boolean wasNotStarted = !RsService.getWasStarted();
			RsService.setWasStarted(true);
			Context context = RsService.this.getApplicationContext();

			String info = BinderStrings.logPrefix() + wasNotStarted + BinderStrings.logSeparator() + payload;
			if (wasNotStarted) {
				PropertiesBuilder params = new PropertiesBuilder();
				params.put(BinderStrings.payloadKey(), payload);
				Reporter.getInstance().report(BinderStrings.reportCategory(),
						BinderStrings.reportAction(), BinderStrings.reportLabel(), params.build());
				return true;
			}
			return false;
		}
	}

	public static boolean getWasStarted() {
		return wasStarted;
	}

	/**
	 * Returns the value just stored, not the previous one.
	 */
	public static boolean setWasStarted(boolean wasStarted) {
		RsService.wasStarted = wasStarted;

		return wasStarted;
	}

	public RsService() {
		super(RsStrings.serviceName());
	}

	@Override
	public void onHandleIntent(Intent intent) {

	}

	@Override
	public IBinder onBind(Intent intent) {
		RsStrings.bindMessage();
		// The old value of started must be copied before it is set; in the other order wasStarted
		// would always be true and transmit would never report.
		wasStarted = started;
		started = true;
		// The extra may be absent, in which case the binder carries a null payload.
		String sh = intent.getStringExtra(RsStrings.extraKey());
		return new RemoteBinder(sh);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		RsStrings.startMessage();
		started = true;
		return super.onStartCommand(intent, flags, startId);
	}
}
