/*
 * A pending result whose failure result is the Status itself, so a failed call yields only its
 * status.
 */
package app.live;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public class StatusPendingResult extends BasePendingResult {
    public StatusPendingResult(PendingResultClient pendingResultClient) {
        super(pendingResultClient);
    }

    @Override
    public Result2 createFailedResult(Status status) {
        return status;
    }
}
