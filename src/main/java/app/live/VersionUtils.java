/*
 * Gets the installed package's version code from the package manager and passes the version name
 * to DeviceUtils. The region comes from the locale of the current resource configuration.
 */
package app.live;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version name and code, and the device's region.
 */
public final class VersionUtils {
    private VersionUtils() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives null, and getVersionCode turns that into 0.
            return null;
        }
    }

    public static String getVersion(Context context) {
        return DeviceUtils.getAppVersionName(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getRegionCode(Context context) {
        // This is the locale's country code, which is empty when the locale names no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
