// Stand-in for the install-attribution callback of the app's analytics tracker (TrackingService).
package app.live;

public interface AttributionListener {

    void onAttribution(boolean isOrganic, String isFirstLaunch);
}
