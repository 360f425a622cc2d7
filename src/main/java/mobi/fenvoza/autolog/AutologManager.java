package mobi.fenvoza.autolog;

import android.app.Activity;
import android.content.Context;

/**
 * Entry of the auto-log module: the app sets it up once, early in start-up, with a Config.
 */
public final class AutologManager {
    private static Context context;
    private static Config config;

    private AutologManager() {
    }

    /**
     * Keeps the context and the configuration for the process; a later call replaces both.
     */
    public static synchronized void init(Context context, Config config) {
        AutologManager.context = context;
        AutologManager.config = config;
    }

    /** The context given to init, or null before it. */
    public static synchronized Context getContext() {
        return context;
    }

    /** The configuration given to init, or null before it. */
    public static synchronized Config getConfig() {
        return config;
    }

    /**
     * Settings of the auto-log module.
     */
    public static final class Config {
        private int productSign;
        private AnalyticsProvider analyticsProvider;
        private boolean notifyEnable;
        private boolean rouserEnable;
        private boolean longliveEnable;
        private String cloudMessageReportHost;
        private String uninstallFeedbackHost;
        private Class<? extends Activity> mainActivity;

        /**
         * The provider that receives the module's events, with the sign of the product they
         * belong to.
         */
        public void setAnalyticsProvider(int productSign, AnalyticsProvider analyticsProvider) {
            this.productSign = productSign;
            this.analyticsProvider = analyticsProvider;
        }

        public int getProductSign() {
            return productSign;
        }

        public AnalyticsProvider getAnalyticsProvider() {
            return analyticsProvider;
        }

        public Class<? extends Activity> getMainActivity() {
            return mainActivity;
        }

        /** Whether the module may post notifications. */
        public void setNotifyEnable(boolean notifyEnable) {
            this.notifyEnable = notifyEnable;
        }

        /** Whether the module may wake the app's services. */
        public void setRouserEnable(boolean rouserEnable) {
            this.rouserEnable = rouserEnable;
        }

        /** Whether the module keeps the app's process alive. */
        public void setLongliveEnable(boolean longliveEnable) {
            this.longliveEnable = longliveEnable;
        }

        /** Server that cloud-message reports go to. */
        public void setCloudMessageReportHost(String cloudMessageReportHost) {
            this.cloudMessageReportHost = cloudMessageReportHost;
        }

        /** Server that uninstall feedback goes to. */
        public void setUninstallFeedbackHost(String uninstallFeedbackHost) {
            this.uninstallFeedbackHost = uninstallFeedbackHost;
        }

        /** The screen the module opens to bring the app to the front. */
        public void setMainActivity(Class<? extends Activity> mainActivity) {
            this.mainActivity = mainActivity;
        }
    }
}
