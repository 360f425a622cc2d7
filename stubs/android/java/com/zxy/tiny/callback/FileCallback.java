// Stand-in for Tiny's FileCallback (com.zxy.android:tiny 1.1.x): called on the main thread with the
// compressed file's path (empty on failure) and the failure's cause.
package com.zxy.tiny.callback;

public interface FileCallback extends Callback {
    void callback(boolean isSuccess, String outfile, Throwable t);
}
