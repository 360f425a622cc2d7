/*
 * Brings up the app's third-party SDKs off the main thread. initTrackingAsync is the entry point:
 * on an RxJava IO thread it starts TCAgent, then runs initStats (crash reporting and install
 * tracking), initThirdPartyLibs (library setup, main process only) and initCore (ad SDK), and
 * finally reads the advertising id. The wrapper methods fix that order. The context passed in must
 * be the App instance, because initAdSdk casts it.
 */
package app.live;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.velmenia.live.App;
import com.velmenia.live.core.AppLifecycleObserver;

import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public class AppInitializer {

    /**
     * Precondition: context must be the App object, or the cast throws ClassCastException. Queued
     * analytics are flushed only after the ad SDK reports success; on failure nothing happens.
     */
    public static void initAdSdk(Context context) {
        AdSdk.getInstance().init((App) context, new AdSdk.InitCallback() {
            @Override
            public void onInitialized() {
                Analytics.flush();
            }

            @SuppressLint("CheckResult")
            @Override
            public void onFailed() {
                //不做任何!!!!!
            }
        });
    }

    public static void initCrashAndStats(Context context) {
        CrashReport.initCrashReport(context, ApiEndpoints.configKey, false);
        String channelName = AnalyticsConstants.INSTANCE.getCHANNEL();
        String device = DeviceUtils.getDeviceId(context);
        String app = AnalyticsConstants.INSTANCE.getCHANNEL();
        // Falls back to "0" when no user is signed in, so the tracker always gets a user id.
        String userId = "0";
        if (AppConfig.getInstance().getUserBean() != null) {
            userId = String.valueOf(AppConfig.getInstance().getUserBean().getId());
        }

        Context appContext = AppContextProvider.getContext();
        TrackingConfig.Builder trackingConfigBuilder = new TrackingConfig.Builder();

        trackingConfigBuilder.setApiBaseUrl(ApiEndpoints.apiBaseUrl);
        trackingConfigBuilder.setAppKey("YOUR_TRACKING_APP_KEY");
        trackingConfigBuilder.setChannel(channelName);
        trackingConfigBuilder.setDevice(device);
        trackingConfigBuilder.setUserId(userId);
        trackingConfigBuilder.setAppChannel(app);
        trackingConfigBuilder.setMode("1");
        trackingConfigBuilder.setConfigKey(ApiEndpoints.configKey);
        trackingConfigBuilder.setDebug(false);
        TrackingService.init(appContext, trackingConfigBuilder.build());
        TrackingService.setDebug(BuildFlags.debug);
        // The attribution result is persisted through SharedPrefsUtil, so other code can later
        // read whether the install was organic.
        TrackingService.setAttributionListener(new AttributionListener() {
            @Override
            public void onAttribution(boolean b, String s) {
                AppLogger.log("用户organic:" + b + ", isFirstLaunch:" + s);
                SharedPrefsUtil.getInstance().markIsOrganic(b);
            }
        });
    }

    public static void initThirdLibrary(Context context) {
        // Skips all setup in secondary processes. If the process name cannot be found,
        // getProcessName returns "" and this check also returns early.
        if (!context.getPackageName().equals(getProcessName())) {
            return;
        }
        AppLogger.log("display: " + "initThirdLibrary begin");
        // Lowers the calling thread, which is the IO worker, to background priority while the
        // libraries load.
        Process.setThreadPriority(10);
        ThirdPartyManager.getInstance().init(context);
        LibraryBootstrap.init(context);
        // Routes errors that RxJava cannot deliver to ErrorReporter instead of the default, which
        // hands them to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(e -> ErrorReporter.report("RxJavaError", e));
        UMConfigure.init(context,1, null);
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // The lifecycle accepts observers only on the main thread; this method runs on an IO thread.
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver(context)));
        PushNotificationHelper.INSTANCE.registerPushReceiver(context);
        AppLogger.log("display: " + "initThirdLibrary end");
    }

    public static void initCore(Context appContext) {
        initAdSdk(appContext);
    }

    public static void initThirdPartyLibs(Context appContext) {
        initThirdLibrary(appContext);
    }

    public static void initStats(Context appContext) {
        initCrashAndStats(appContext);
    }

    public static void initTrackingAsync(final Context appContext) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                // TCAgent logging follows the build flag.
                TCAgent.LOG_ON = BuildFlags.debug;
                TCAgent.init(appContext, "YOUR_TALKINGDATA_APP_ID", AnalyticsConstants.INSTANCE.getCHANNEL());
                TCAgent.setReportUncaughtExceptions(true);
                initStats(appContext);
                initThirdPartyLibs(appContext);
                initCore(appContext);
                // Read last, after every SDK is initialised, on this same background thread. The
                // value is kept in a static field and logged together with the device id.
                AnalyticsConstants.gaid = AdvertisingIds.getGaid(AppContextProvider.getContext());
                AppLogger.logWithTag("GAID", AnalyticsConstants.gaid + "  ,  " + DeviceUtils.getDeviceId(AppContextProvider.getContext()));
            }
        });
    }

    public static String getProcessName() {
        int mypid = Process.myPid();
        // Finds this process by matching its pid in the running-process list. Returns an empty
        // string when the list is null or empty, or when no entry matches.
        ActivityManager am = (ActivityManager) AppContextProvider.getContext().getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        if(pids == null || pids.isEmpty()) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : pids) {
            if (appProcess.pid == mypid) {
                return appProcess.processName;
            }
        }
        return "";
    }

}
