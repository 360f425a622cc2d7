package mobi.fenvoza.autolog;

/**
 * Receives every event the auto-log module records, to pass it on to the app's analytics.
 */
public interface AnalyticsProvider {

    void sendEvent(String appStoreType, String eventCategory, String eventAction, String eventLabel, String identify);
}
