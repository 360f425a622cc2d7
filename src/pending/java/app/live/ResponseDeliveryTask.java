package app.live;

import java.util.List;
import java.util.Map;

public final class ResponseDeliveryTask implements Runnable {
    public final Throwable error;
    public final ResponseListener listener;
    public final String url;
    public final byte[] data;
    public final int statusCode;
    public final Map<String, List<String>> headers;

    public ResponseDeliveryTask(String url, ResponseListener listener, int statusCode, Throwable error, byte[] data, Map<String, List<String>> headers) {
        Preconditions.checkNotNull(listener);
        this.listener = listener;
        this.statusCode = statusCode;
        this.error = error;
        this.data = data;
        this.url = url;
        this.headers = headers;
    }

    @Override
    public final void run() {
        listener.onResponse(url, statusCode, error, data, headers);
    }
}
