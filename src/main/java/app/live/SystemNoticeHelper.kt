package app.live

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * The state of the system notification switch for this app.
 */
object SystemNoticeHelper {

    /**
     * True when the user has turned this app's notifications off in the system settings.
     */
    @JvmStatic
    fun isClosed(context: Context): Boolean {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
