/*
 * Runs each submitted task on the thread of the Looper given to the constructor by posting it to a
 * Handler bound to that Looper.
 */
package app.live;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    public final Handler handler;

    public MainThreadExecutor(Looper looper) {
        this.handler = new Handler(looper);
    }

    public void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
