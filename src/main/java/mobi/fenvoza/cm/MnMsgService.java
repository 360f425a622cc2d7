/*
 * Turns incoming Firebase data messages into local notifications. onMessageReceived first passes
 * every message to the registered handler. When the data map holds both a non-empty title and
 * body, it reports an event, records it in NotificationSettings, and calls showNotification with
 * the optional activity class name from the data. showNotification picks a random id, builds a tap
 * intent for the named class or falls back to DefaultIntents, creates the channel on Android O and
 * later, and posts.
 */
package mobi.fenvoza.cm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Properties;
import java.util.Random;

import app.live.DefaultIntents;
import app.live.MessageHandler;
import app.live.MessageHandlers;
import app.live.MsgStrings;
import app.live.NotificationSettings;
import androidx.core.app.NotificationCompat;
import app.live.Reporter;

public class MnMsgService extends FirebaseMessagingService {
	/**
	 * Resolves the class name by reflection. Any failure, such as an unknown class, is caught and
	 * yields null, so showNotification can substitute the default intent.
	 */
	public final PendingIntent createPendingIntent(String clazz, int requestCode) {
		try {
			Class clz = Class.forName(clazz);
			Intent intent = new Intent(getApplicationContext(), clz);
			// NEW_TASK is needed because the activity is launched from outside any activity
			// context; MULTIPLE_TASK lets each tap open its own task.
			int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
			intent.addFlags(flags);

			// The request code is the notification id, so FLAG_UPDATE_CURRENT only overwrites
			// another notification's extras when the random ids collide.
			return PendingIntent.getActivity(getApplicationContext(), requestCode,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} catch (Exception e) {
			String info = MsgStrings.pendingIntentErrorPrefix() + e.getMessage();
			return null;
		}
	}

	public final void showNotification(String title, String msg, String clazz) {
		try {
			NotificationManager notificationManager = (NotificationManager)
					getSystemService(MsgStrings.notificationService());
			// Without a manager nothing can be posted, so the message is dropped quietly.
			if (notificationManager == null) {
				return;
			}
			Random random = new Random();
			// A value from 0 to 9999 serves as both notification id and request code; two messages
			// drawing the same id replace each other's notification.
			int id = random.nextInt(10000);
			// -------- build the tap action
			PendingIntent pendingIntent = null;
			if (!TextUtils.isEmpty(clazz)) {
				pendingIntent = createPendingIntent(clazz, id);
			}
			if (pendingIntent == null) {
				pendingIntent = DefaultIntents.create(this, id);
			}
			String info = MsgStrings.pendingIntentLogPrefix() + pendingIntent;
			// ---------- build notification
			final String channelId = MsgStrings.channelId();

			NotificationCompat.Builder mBuilder;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel =
						new NotificationChannel(channelId, MsgStrings.channelName(),
								NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.setShowBadge(true);
				notificationChannel.enableLights(false);
				// Registering an existing channel id again does not create a duplicate, so this
				// runs on every message.
				notificationManager.createNotificationChannel(notificationChannel);

				mBuilder = new NotificationCompat.Builder(this, MsgStrings.builderChannelId());
			} else {
				mBuilder = new NotificationCompat.Builder(this);
			}
			NotificationSettings settings = NotificationSettings.getInstance();
			int iconId = settings.getIconId();
			int iconColor = settings.getIconColor();
			mBuilder.setSmallIcon(iconId).setColor(iconColor).setContentTitle(title).setContentText(msg).
					setAutoCancel(true).setPriority(Notification.PRIORITY_MAX);
			// Only a failure in both createPendingIntent and DefaultIntents leaves this null; the
			// notification is then posted without a tap action.
			if (pendingIntent != null) {
				mBuilder.setContentIntent(pendingIntent);
			}
			// ------- post notification
			Notification notification = mBuilder.build();
			notificationManager.notify(id, notification);
			MsgStrings.notificationPosted();
		} catch (Exception e) {
			String info = MsgStrings.notifyErrorPrefix() + e.getMessage();
		}
	}

	/**
	 * The handler sees every message, including ones without title and body, before any
	 * notification logic runs.
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		MsgStrings.messageReceived();
		MessageHandler handler = MessageHandlers.getInstance().getHandler();
		if (handler != null) {
			handler.handle(message);
		}
		if (message != null) {
			Map<String, String> data = message.getData();
			if (data != null) {
				String title = data.get(MsgStrings.titleKey());
				String msg = data.get(MsgStrings.messageKey());
				// Both fields are required; a message missing either is handled only by the
				// handler above.
				if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {
					MsgStrings.showingNotification();
					Reporter.getInstance().report(MsgStrings.reportCategory(), MsgStrings.reportAction(),
							MsgStrings.reportLabel(), new Properties());

					NotificationSettings.getInstance().record(this, 1, 1);
					// The activity key may be absent; showNotification then skips reflection and
					// uses the default intent.
					String id = data.get(MsgStrings.activityKey());
					showNotification(title, msg, id);
				}
			}
		}
	}
}
