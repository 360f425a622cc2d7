// Stand-in helper shared by the Agora RTC/RTM and RongCloud stand-ins, in-process, for running under Robolectric.
package io.agora.rtc;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs stand-in callbacks on the main thread: at once when the caller is already on it (as a
 * Robolectric test is), otherwise posted to the main Looper. Without a main Looper (plain JVM)
 * the callback runs at once.
 */
public final class MainThread {
    private static Handler handler;

    private MainThread() {
    }

    public static void run(Runnable task) {
        Looper main = Looper.getMainLooper();
        if (main == null || Looper.myLooper() == main) {
            task.run();
            return;
        }
        synchronized (MainThread.class) {
            if (handler == null) {
                handler = new Handler(main);
            }
        }
        handler.post(task);
    }
}
