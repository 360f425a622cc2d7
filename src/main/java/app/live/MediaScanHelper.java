/*
 * Asks the system media scanner to scan one file path. The constructor connects immediately,
 * onMediaScannerConnected starts the scan, and onScanCompleted disconnects and fires the optional
 * callback.
 */
package app.live;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {

    public String path;
    public ScanCallback callback;
    public MediaScannerConnection scanner;

    public MediaScanHelper(Context context, String path, ScanCallback callback) {

        this.path = path;
        this.callback = callback;
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }


    @Override
    public void onMediaScannerConnected() {
        scanner.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        // Disconnects before notifying, so the callback runs after the connection is released.
        scanner.disconnect();
        if (callback != null) {
            callback.onScanFinished();
        }
    }

    public interface ScanCallback {
        void onScanFinished();
    }
}
