package app.live;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.measurement.internal.zzan;
import com.google.android.gms.measurement.internal.zzm;

/**
 * Delivers one event to the measurement service's client. It either goes through dispatchEvent or
 * sends directly, then calls onEventDispatched. If no client is available, the data is logged as
 * discarded and onEventDispatched is not called.
 */
public final class MeasurementEventTask implements Runnable {
    public final MeasurementService service;
    public final boolean bypassBatch;
    public final boolean ignoreBundle;
    public final zzan event;
    public final zzm metadata;
    public final String packageName;

    public MeasurementEventTask(MeasurementService measurementService, boolean z, boolean z2, zzan zzanVar, zzm zzmVar, String str) {
        this.service = measurementService;
        this.bypassBatch = z;
        this.ignoreBundle = z2;
        this.event = zzanVar;
        this.metadata = zzmVar;
        this.packageName = str;
    }

    @Override
    public final void run() {
        ServiceClient serviceClient;
        serviceClient = MeasurementService.getServiceClient(this.service);
        if (serviceClient == null) {
            this.service.getLogger().error().log("Discarding data. Failed to send event to service");
            return;
        }
        if (this.bypassBatch) {
            // When ignoreBundle is set, dispatchEvent gets a null event and only the metadata.
            this.service.dispatchEvent(serviceClient, this.ignoreBundle ? null : this.event, this.metadata);
        } else {
            try {
                // A null or empty package name sends the event with its metadata. A named package
                // sends the package and the logger's tag, and the metadata is not passed.
                if (TextUtils.isEmpty(this.packageName)) {
                    serviceClient.sendEvent(this.event, this.metadata);
                } else {
                    serviceClient.sendEventForPackage(this.event, this.packageName, this.service.getLogger().getLogTag());
                }
            } catch (RemoteException e) {
                // A RemoteException is logged rather than rethrown, so execution still reaches
                // onEventDispatched.
                this.service.getLogger().error().log("Failed to send event to the service", e);
            }
        }
        // Runs after both paths, including a failed remote send.
        MeasurementService.onEventDispatched(this.service);
    }
}
