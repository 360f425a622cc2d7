/*
 * Shows short toasts from any thread through one shared instance. showToast posts to a Handler on
 * the main looper, so the Toast is built and shown on the main thread with the application context
 * of the given Context.
 */
package app.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class SingletonHolder {
        public static ToastHelper instance = new ToastHelper();

        public static ToastHelper getInstance() {
            return instance;
        }
    }

    public static ToastHelper getInstance() {
        return SingletonHolder.getInstance();
    }

    public void showToast(final Context context, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
