/*
 * Callback that receives a total content length and the bytes downloaded so far.
 */
package app.live;

public interface ProgressListener {

    void onProgress(long contentLength, long downloadedBytes);

}
