package app.live;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import mobi.fenvoza.autolog.AutologManager;

/**
 * The tap action of an auto-log notification that names no screen: the main activity the app set
 * in AutologManager's Config, or null when none is set.
 */
public final class DefaultIntents {
    private DefaultIntents() {
    }

    public static PendingIntent create(Context context, int requestCode) {
        AutologManager.Config config = AutologManager.getConfig();
        Class<? extends Activity> main = config == null ? null : config.getMainActivity();
        if (main == null) {
            return null;
        }
        Intent intent = new Intent(context, main).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
