package app.live;

import android.content.Context;
import android.os.Looper;

import com.velmenia.live.business.live.base.RtcManager;

import java.util.concurrent.CountDownLatch;

import io.agora.rtc.RtcEngine;

/**
 * The app's RTC worker: a thread with its own looper, and the RTC engine whose events go to
 * RtcManager's dispatcher.
 */
public class WorkerThread extends Thread {
    private final Context context;
    private final CountDownLatch looperReady = new CountDownLatch(1);
    private RtcEngine rtcEngine;

    public WorkerThread(Context context) {
        super("RtcWorkerThread");
        this.context = context;
    }

    @Override
    public void run() {
        Looper.prepare();
        looperReady.countDown();
        Looper.loop();
    }

    /**
     * Blocks until the started thread's looper is running. Call after start().
     */
    public void prepare() {
        try {
            looperReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The engine, created on first use.
     */
    public synchronized RtcEngine getRtcEngine() {
        if (rtcEngine == null) {
            rtcEngine = RtcEngine.create(context, AgoraLocalIdProvider.INSTANCE.getLocalId(), RtcManager.INSTANCE.getDispatcher());
        }
        return rtcEngine;
    }
}
