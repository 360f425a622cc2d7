package app.live;

import java.util.Properties;

import mobi.fenvoza.autolog.AnalyticsProvider;
import mobi.fenvoza.autolog.AutologManager;

/**
 * Passes the auto-log module's reports to the analytics provider that the app set in
 * AutologManager's Config, under the product sign it gave; the properties go as the identify
 * value. Nothing is sent before AutologManager.init.
 */
public final class Reporter {
    private static final Reporter INSTANCE = new Reporter();

    private Reporter() {
    }

    public static Reporter getInstance() {
        return INSTANCE;
    }

    public void report(String category, String action, String label, Properties properties) {
        AutologManager.Config config = AutologManager.getConfig();
        AnalyticsProvider provider = config == null ? null : config.getAnalyticsProvider();
        if (provider != null) {
            provider.sendEvent(String.valueOf(config.getProductSign()), category, action, label,
                    String.valueOf(properties));
        }
    }
}
