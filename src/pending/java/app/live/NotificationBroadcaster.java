/*
 * Turns each received notification into a broadcast Intent that carries the notification id, the
 * app's package name and the channel id read from the context.
 */
package app.live;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class NotificationBroadcaster extends NotificationHandlerBase {

    @Override
    public void onNotificationReceived(Context context, Notification notification, int id) {
        super.onNotificationReceived(context, notification, id);

        // With no channel id there is nothing to send, so no broadcast is made.
        String msg = getChannelId(context);
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Any exception while building or sending the broadcast is caught here and does not reach
        // the caller.
        try {
            // Negative ids are clamped, so an id of -5 is sent as 0.
            if (id < 0) {
                id = 0;
            }
            Intent intent = new Intent(NotificationKeys.getAction());
            intent.putExtra(NotificationKeys.getIdExtra(), id);
            intent.putExtra(NotificationKeys.getPackageExtra(), context.getPackageName());
            intent.putExtra(NotificationKeys.getMessageExtra(), msg);
            context.sendBroadcast(intent);
            String stateMessage = NotificationKeys.getSuccessPrefix() + this.getTag() + NotificationKeys.getSuccessSuffix();
        } catch (Exception e) {
            String stateMessage = NotificationKeys.getFailurePrefix() + this.getTag() + NotificationKeys.getFailureSeparator() + e.getMessage();
        }
    }
}
