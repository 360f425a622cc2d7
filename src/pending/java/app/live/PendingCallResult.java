/*
 * Abstract holder for a result of type R that accepts a listener for that result.
 */
package app.live;

import com.google.android.gms.common.api.Status;

public abstract class PendingCallResult<R extends Result2> {
    public interface ResultCallback2 {
        void onResult(Status status);
    }

    public abstract void setResultCallback(ResultListener<? super R> callback);
}
