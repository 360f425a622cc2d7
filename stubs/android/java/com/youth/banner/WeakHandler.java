// Stand-in for Banner's WeakHandler (com.youth.banner 1.4.x), which no registry here serves: a
// Handler wrapper whose queued messages reach the posted Runnables and the message Callback only
// through weak references; the WeakHandler itself holds them, so they live as long as it does and
// a pending post does not keep its owner alive.
package com.youth.banner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;
import java.util.Map;

public class WeakHandler {
    private final Handler.Callback mCallback; // hard reference to the Callback: it lives as long as this
    private final ExecHandler mExec;
    // one queued wrapper per posted Runnable, held here until it is removed
    private final Map<Runnable, WeakRunnable> mRunnables = new IdentityHashMap<>();

    public WeakHandler() {
        mCallback = null;
        mExec = new ExecHandler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), null);
    }

    public WeakHandler(Handler.Callback callback) {
        mCallback = callback;
        mExec = new ExecHandler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(),
                new WeakReference<>(callback));
    }

    public WeakHandler(Looper looper) {
        mCallback = null;
        mExec = new ExecHandler(looper, null);
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        mCallback = callback;
        mExec = new ExecHandler(looper, new WeakReference<>(callback));
    }

    public final boolean post(Runnable r) {
        return mExec.post(wrap(r));
    }

    public final boolean postAtTime(Runnable r, long uptimeMillis) {
        return mExec.postAtTime(wrap(r), uptimeMillis);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return mExec.postDelayed(wrap(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        WeakRunnable runnable;
        synchronized (mRunnables) {
            runnable = mRunnables.remove(r);
        }
        if (runnable != null) {
            mExec.removeCallbacks(runnable);
        }
    }

    public final boolean sendMessage(Message msg) {
        return mExec.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return mExec.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mExec.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return mExec.sendMessageDelayed(msg, delayMillis);
    }

    public final void removeMessages(int what) {
        mExec.removeMessages(what);
    }

    public final boolean hasMessages(int what) {
        return mExec.hasMessages(what);
    }

    public final void removeCallbacksAndMessages(Object token) {
        if (token == null) {
            synchronized (mRunnables) {
                mRunnables.clear();
            }
        }
        mExec.removeCallbacksAndMessages(token);
    }

    public final Looper getLooper() {
        return mExec.getLooper();
    }

    /**
     * Unlike the library's WeakHandler, which makes a new wrapper for every post, a Runnable
     * posted again here reuses its one wrapper, so removeCallbacks(r) drops every pending post of
     * r at once rather than one.
     */
    private WeakRunnable wrap(Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        synchronized (mRunnables) {
            WeakRunnable runnable = mRunnables.get(r);
            if (runnable == null) {
                runnable = new WeakRunnable(r);
                mRunnables.put(r, runnable);
            }
            return runnable;
        }
    }

    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> mCallback;

        ExecHandler(Looper looper, WeakReference<Handler.Callback> callback) {
            super(looper);
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mCallback == null) {
                return;
            }
            Handler.Callback callback = mCallback.get();
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }

    private static final class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> mDelegate;

        WeakRunnable(Runnable delegate) {
            mDelegate = new WeakReference<>(delegate);
        }

        @Override
        public void run() {
            // The library's wrapper also drops its own entry when it runs; here the entry stays in
            // mRunnables until removeCallbacks or removeCallbacksAndMessages(null).
            Runnable delegate = mDelegate.get();
            if (delegate != null) {
                delegate.run();
            }
        }
    }
}
