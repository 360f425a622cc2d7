/*
 * Sends single analytics events to an address built from the registry's base URL and saves them to
 * a local database when sending fails. A remote-config message under the immediate-upload key
 * starts uploadImmediately, which wraps the parsed event in a batch, turns it into JSON with Gson
 * and sends it as UTF-8 bytes; flushPending does nothing.
 */
package app.live;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

public class EventUploader extends AnalyticsBase {
    public Gson gson = new Gson();

    public EventUploader(Context context, String key) {
        super(key);
        this.context = context;
    }

    @Override
    public String getUploadUrl(String event) {
        AnalyticsConfig config = AnalyticsRegistry.getInstance(context)
                .getConfig();
        if (config != null) {
            // Null while the registry holds no config.
            return config.getBaseUrl() + "/nw/ne";
        }
        return null;
    }

    @Override
    public void onRemoteConfig(String key, String dat) {
        // Other keys are ignored.
        if ("anay_event_task_events_immediately".equals(key)) {
            uploadImmediately(dat);
        }
    }

    @Override
    public void flushPending() {
    }

    public final boolean uploadImmediately(String event) {
        if (event != null && event.length() > 0) {
            try {
                EventBatch eventBatch = new EventBatch();
                eventBatch.events = new ArrayList<>();
                try {
                    // A string that does not parse as one record is skipped silently, and the
                    // empty batch is still sent.
                    EventRecord2 eventRecord = gson.fromJson(event, EventRecord2.class);
                    eventBatch.events.add(eventRecord);
                } catch (Exception e) {
                }
                String eventData = gson.toJson(eventBatch);
                LogUtil.log("syncEvent event data:" + eventData);
                boolean synced = sendData("anay_event_task_events_immediately", eventData.getBytes("utf-8"));
                // After a failed send, the raw event string is saved, not the batch.
                if (!synced) {
                    cacheEvent(event);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final boolean cacheEvent(String event) {
        if (event != null && event.length() > 0) {
            try {
                // Saved under a fixed key; null or empty events are not stored.
                EventDatabase.getInstance(context)
                        .save(event, "db_event_task_event_key");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
