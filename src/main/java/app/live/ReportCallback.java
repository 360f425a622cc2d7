/*
 * Callback receiving one request's key, outcome, code, and request and response times.
 */
package app.live;

public interface ReportCallback {

    public void onReport(String key, boolean isSuccess, int code, long requestTime, long responseTime);

}
