package app.live;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its callback only through a weak reference, so the
 * callback can still be garbage collected.
 */
public class WeakCallbackHandler extends Handler {
    public WeakReference<Callback> callbackRef;

    public WeakCallbackHandler(Callback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        if (callbackRef != null && callbackRef.get() != null) callbackRef.get().handleMessage(msg);
    }
}
