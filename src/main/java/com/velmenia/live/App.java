/*
 * Application class that sets up analytics logging as early as possible and keeps a static
 * context. Logging starts in attachBaseContext, before the base context reaches the superclass.
 * The tracking setup is pushed to the first idle moment of the main message queue. A single worker
 * thread is created lazily on request.
 */
package com.velmenia.live;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import com.velmenia.live.business.home.IndexActivity;

import androidx.appcompat.widget.TintContextWrapper;
import androidx.multidex.MultiDex;

import dotc.common.BaseApplication;

import app.live.AppContextProvider;
import app.live.AppLogger;
import app.live.AppInitializer;
import app.live.WorkerThread;
import app.live.ApiEndpoints;
import app.live.TrackingService;
import app.live.ProductSignProvider;

import mobi.fenvoza.autolog.AnalyticsProvider;
import mobi.fenvoza.autolog.AutologManager;

public class App extends BaseApplication {


    /**
     * Stays null until onCreate runs, so getAppContext returns null for any caller earlier in
     * startup.
     */
    public static Context appContext2 = null;

    public static Context getAppContext() {
        return appContext2;
    }

    public WorkerThread worker = null;

    @Override
    public void attachBaseContext(Context base) {

        // Logging is set up with the raw base context, before it is wrapped and attached.
        if (base != null) {

            initAutoLog(base);
        }

        super.attachBaseContext(TintContextWrapper.wrap(base));

        // Runs once the base context is attached, as it reads the application info through it.
        MultiDex.install(this);
    }

    /**
     * Synchronized and null-checked, so concurrent calls create, start and prepare at most one
     * worker; getWorker returns null until this has run.
     */
    public synchronized void initWorker() {
        if (worker == null) {
            worker = new WorkerThread(appContext);
            worker.start();
            worker.prepare();
        }
    }

    @Override
    public void initComponents() {


        // The handler is added to the queue of whichever thread calls this method, and it fires
        // only when that queue has no pending messages.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {

                AppInitializer.initTrackingAsync(App.this);

                // Run once, then remove this idle handler
                return false;
            }
        });

    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext2 = this;

        AppContextProvider.init(this);

    }


    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();

        AppLogger.log("be killed");
    }

    public synchronized WorkerThread getWorker() {
        return worker;
    }


    /**
     * Builds the logging config and hands it to AutologManager. Each event it reports is forwarded
     * to TrackingService under the fixed name app_unico_AutoLog, together with all five of its
     * fields.
     */
    public void initAutoLog(Context context) {
        AppLogger.log("启动初始化initAutoLog begin ");

        int prodSign = ProductSignProvider.getSign(context);


        AutologManager.Config config = new AutologManager.Config();
        config.setAnalyticsProvider(prodSign, new AnalyticsProvider() {
            @Override
            public void sendEvent(String appStoreType, String eventCategory, String eventAction, String eventLabel, String identify) {
                TrackingService.track("app_unico_AutoLog", appStoreType, eventCategory, eventAction, eventLabel, identify);
            }
        });

        config.setNotifyEnable(false);
        config.setRouserEnable(true);

        config.setCloudMessageReportHost(ApiEndpoints.apiBaseUrl);

        config.setUninstallFeedbackHost(ApiEndpoints.feedbackBaseUrl);

        config.setMainActivity(IndexActivity.class);

        config.setLongliveEnable(true);

        AutologManager.init(context, config);

        AppLogger.log("启动初始化initAutoLog end ");
    }
}
