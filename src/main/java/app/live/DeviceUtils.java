/*
 * Reads identifiers for the current device and app: the secure Android ID, the app's version name,
 * and the build brand, model and OS release strings. getDeviceId falls back to a random UUID when
 * the Android ID is empty.
 */
package app.live;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    /**
     * 获取手机 ANDROID_ID
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flag 0 asks for no extra package details; only versionName is read from the result.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the package lookup throws NameNotFoundException.
        return versionName;
    }


    /**
     * 获取安卓设备号
     * 通过getAndroidId去找设备号，没找到的话，就随机生成。
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            if (TextUtils.isEmpty(deviceId)) {
                // Any exception from this lookup is logged and leaves the ID empty, so the
                // fallback below applies.
                deviceId = getAndroidId(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(deviceId)) {
            // The random ID is not stored, so each call that reaches this line returns a different
            // 32-character hex string.
            deviceId = java.util.UUID.randomUUID().toString().replace("-", "");
        }
        AppLogger.debug("DeviceUtils", "android设备号：deviceId = " +deviceId );
        return deviceId;
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }


    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }



}
