package app.live;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.velmenia.live.App;
import com.velmenia.live.core.AppLifecycleObserver;

import java.util.List;

public class AppInitializer {

    /**
     * context must be the App instance or the cast fails. Analytics is flushed only after a
     * successful init.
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
        String channelName = AppInfo.getChannelName(context);
        String device = AppInfo.of(context).getDevice();
        String app = AppInfo.of(context).getAppChannel();
        // "0" stands for no signed-in user.
        String userId = "0";
        if (UserManager.getInstance().getCurrentUser() != null) {
            userId = String.valueOf(UserManager.getInstance().getCurrentUser().getId());
        }

        Context appContext = ContextHolder.getContext();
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
        TrackingConfig.Builder trackingConfig = trackingConfigBuilder;
        TrackingService.init(appContext, trackingConfig.build());
        TrackingService.setDebug(BuildFlags.debug);
        // The attribution result is stored as the user's organic flag.
        TrackingService.setAttributionListener(new AttributionListener() {
            @Override
            public void onAttribution(boolean b, String s) {
                Logger2.log("用户organic:" + b + ", isFirstLaunch:" + s);
                SharedPrefsUtil.getInstance().markIsOrganic(b);
            }
        });
    }

    public static void initThirdLibrary(Context context) {
        // This runs only in the main process, whose name equals the package name. Other processes,
        // and any process whose name cannot be found, return early.
        if (!context.getPackageName().equals(getProcessName())) {
            return;
        }
        Logger2.log("display: " + "initThirdLibrary begin");
        // 10 is the background thread priority, which keeps this heavy setup from competing with
        // UI work.
        Process.setThreadPriority(10);
        ThirdPartyManager.getInstance().init(context);
        LibraryBootstrap.init(context);
        RxErrorConfig.setErrorHandler(e -> ErrorReporter.report("RxJavaError", e));
        UMConfigure.init(context,1, null);
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        AppProcessLifecycle.get().getLifecycle().addObserver(new AppLifecycleObserver(context));
        PushNotificationHelper.INSTANCE.registerPushReceiver(context);
        Logger2.log("display: " + "initThirdLibrary end");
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

    /**
     * All setup here runs on a background thread. initStats runs before initThirdPartyLibs, and
     * the GAID is read last.
     */
    public static void initTrackingAsync(final Context appContext) {
        TaskSchedulers.background().execute(new Runnable() {
            @Override
            public void run() {
                initCore(appContext);
                TCAgent.LOG_ON = BuildFlags.debug;
                TCAgent.init(appContext, "YOUR_TALKINGDATA_APP_ID", AppInfo.of(appContext).getAppChannel());
                TCAgent.setReportUncaughtExceptions(true);
                initStats(appContext);
                initThirdPartyLibs(appContext);
                initCore(appContext);
                AnalyticsConstants.gaid = AdvertisingIds.getGaid(AppContextProvider.getContext());
                Logger2.logWithTag("GAID", AnalyticsConstants.gaid + "  ,  " + AdvertisingIds.getDeviceId(AppContextProvider.getContext()));
            }
        });
    }

    /**
     * Returns this pid's process name, or "" when the process list is null, empty, or does not
     * contain this pid.
     */
    public static String getProcessName() {
        int mypid = Process.myPid();
        ActivityManager am = (ActivityManager) ContextHolder.getContext().getSystemService("activity");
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
