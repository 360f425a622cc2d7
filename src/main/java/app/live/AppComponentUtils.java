/*
 * Reads and restores the enabled state of this app and of its own components through
 * PackageManager. The default and explicitly enabled states both count as enabled, and each enable
 * method checks the current state first and returns early when nothing needs changing.
 */
package app.live;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppComponentUtils {

    public static boolean isAppEnabled(Context context) {
        int status = context.getPackageManager().getApplicationEnabledSetting(context.getPackageName());
        if (status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return true;
        }

        return false;
    }

    public static void enableApp(Context context) {
        if (isAppEnabled(context)) {
            return;
        }

        // Resets to the default state, which is what the manifest declares, rather than forcing
        // enabled; DONT_KILL_APP keeps the running process alive.
        context.getPackageManager().setApplicationEnabledSetting(context.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    public static boolean isComponentEnabled(Context context, String name) {
        try {
            // The class name is resolved inside this app's own package.
            int status = context.getPackageManager().getComponentEnabledSetting(new ComponentName(context.getPackageName(), name));
            if (status != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && status != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return false;
            }

        } catch (Throwable t) {

        }
        // Also reached when the lookup throws, so a failure reads as enabled and enableComponent
        // then does nothing.
        return true;
    }

    public static void enableComponent(Context context, String name) {
        try {
            if (isComponentEnabled(context, name)) {
                return;
            }

            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(), name), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        } catch (Throwable t) {

        }
    }

}
