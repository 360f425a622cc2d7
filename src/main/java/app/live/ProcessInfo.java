/*
 * Looks up this process by pid in the running-process list and compares that entry's name with the
 * package name. When the manager or the list is missing, or no entry has this pid, the process
 * counts as main.
 */
package app.live;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Tells whether this process is the app's main process (the one named after the package).
 */
public final class ProcessInfo {
    private final Context context;

    private ProcessInfo(Context context) {
        this.context = context;
    }

    public static ProcessInfo of(Context context) {
        return new ProcessInfo(context);
    }

    public boolean isMainProcess() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    // A process named after the package plus a suffix, such as ":remote", fails
                    // this equality.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }
}
