package app.live;

/**
 * Receives the locale tag (for example "en-US") found for a Google account, or null when there is
 * none. It is called on a worker thread.
 */
public interface TmpCodeCallback {
    void onTmpCode(String localeTag);
}
