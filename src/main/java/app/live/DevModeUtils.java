/*
 * open is the tap handler. It counts taps in static fields shared by every call, and at the
 * seventh tap in a run it shows an AlertDialog whose text comes from describe. describe reads the
 * package's version name and code, which stay empty and 0 if the lookup fails.
 */
package app.live;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;

/**
 * The hidden developer entry: seven taps, each within two seconds of the one before, show the
 * app's build and device details.
 */
public final class DevModeUtils {
    static final int TAPS = 7;
    static final long MAX_GAP_MS = 2000;

    private static int taps;
    private static long lastTap;

    private DevModeUtils() {
    }

    public static void open(Context context) {
        long now = SystemClock.elapsedRealtime();
        // A gap up to MAX_GAP_MS continues the run, and a longer gap restarts it at 1. For
        // example, taps at 1000, 2500 and 5000 ms count 1, 2, 1.
        taps = (now - lastTap <= MAX_GAP_MS) ? taps + 1 : 1;
        lastTap = now;
        if (taps < TAPS) return;
        // Reset before the dialog opens, so the next tap starts a new run at 1.
        taps = 0;
        new AlertDialog.Builder(context)
                .setTitle("Developer")
                .setMessage(describe(context))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    static String describe(Context context) {
        String version = "";
        long code = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "package: " + context.getPackageName()
                + "\nversion: " + version + " (" + code + ")"
                + "\nandroid: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
                + "\ndevice: " + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
