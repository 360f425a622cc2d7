/*
 * Uploads three one-off analytics payloads: a new-user event container, device info, and a merged
 * property bag. Each upload is guarded by a flag in EventDatabase, keyed by user id with an empty
 * suffix when there is none. The flag is set to "1" after a successful upload, so later syncAll
 * calls skip it. saveEvent feeds saveProperties, which merges incoming properties into the stored
 * JSON and resets the properties flag to "0" so the next syncProperties sends the new value.
 * buildUrl maps each action to a path under the registry's base URL.
 */
package app.live;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

@TaskName("StatusTask")
public class StatusSyncTask extends AnalyticsBase {
    /**
     * One Gson instance serialises every payload and parses the stored property JSON.
     */
    public Gson gson = new Gson();

    public StatusSyncTask(final Context context, final String name) {
        super(name);
        this.context = context;
    }

    @Override
    public void syncAll() {
        LogUtil.log("onSyncEvent");
        this.syncNewUser("anay_status_task_new_user");
        this.syncInfo("anay_status_task_new_info");
        this.syncProperties("anay_status_task_properties");
    }

    @Override
    public void saveEvent(final String action, final String data) {
        LogUtil.log("onSaveEvent action:" + action + " data:" + data);
        // Only the properties action is stored; other actions are logged and dropped.
        if ("anay_status_task_properties".equals(action)) {
            this.saveProperties(data);
        }
    }

    public final boolean saveProperties(final String data) {
        if (data != null && data.length() > 0) {
            try {
                final EventDatabase.Store instance = EventDatabase.getInstance(this.context);
                final String value = instance.get("db_status_new_properties_value");
                // Identical JSON needs no write and keeps the current flag, so it is not uploaded
                // again.
                if (data.equals(value)) {
                    return true;
                }
                final PropertyBag propertyBag = this.gson.fromJson(data, PropertyBag.class);
                final PropertyBag propertyBag2 = this.gson.fromJson(value, PropertyBag.class);
                String json = null;
                if (propertyBag == null) {
                    return false;
                }
                // Merge the new properties into the stored ones
                if (propertyBag2 != null && propertyBag2.getProperties() != null) {
                    propertyBag2.getProperties().putAll(propertyBag.getProperties());
                    propertyBag2.getProperties().remove(null);
                    json = this.gson.toJson(propertyBag2);
                }
                else {
                    json = this.gson.toJson(propertyBag);
                }
                if (json != null) {
                    LogUtil.log("saveProperties data:" + json);
                    instance.put("db_status_new_properties_value", json);
                    // Resetting the per-user flag to "0" marks the merged value for upload by
                    // syncProperties.
                    instance.put("db_status_new_properties_key" + (TextUtils.isEmpty(AppConfig.userId) ? "" : AppConfig.userId), "0");
                    return true;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public String buildUrl(final String action) {
        // An unknown action keeps the empty path, so the bare base URL is returned; without a
        // registry config the result is null.
        String path = "";
        if ("anay_status_task_new_user".equals(action)) {
            path = "/nw/nn";
        }
        else if ("anay_status_task_properties".equals(action)) {
            path = "/nw/np";
        }
        else if ("anay_status_task_new_info".equals(action)) {
            path = "/nw/nu";
        }
        final AnalyticsConfig config = AnalyticsRegistry.getInstance(this.context).getConfig();
        if (config != null) {
            return config.getBaseUrl() + path;
        }
        return null;
    }

    public final boolean syncInfo(final String action) {
        try {
            final EventDatabase.Store instance = EventDatabase.getInstance(this.context);
            final String key = "db_status_new_info_key" + (TextUtils.isEmpty(AppConfig.userId) ? "" : AppConfig.userId);
            // Device info is sent once per user id; after an upload succeeds the flag is set to
            // "1".
            if ("1".equals(instance.get(key))) {
                return true;
            }
            final DeviceInfo deviceInfo = DeviceInfoFactory.create(this.context);
            final String json = this.gson.toJson(deviceInfo);
            LogUtil.log("syncInfo data:" + json);
            // A failed upload leaves the flag unset, so the next sync retries.
            if (!this.upload(action, json.getBytes("utf-8"))) {
                return false;
            }
            instance.put(key, "1");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public final boolean syncNewUser(final String action) {
        try {
            final EventDatabase.Store instance = EventDatabase.getInstance(this.context);
            final String key = "db_status_new_user_key" + (TextUtils.isEmpty(AppConfig.userId) ? "" : AppConfig.userId);
            if ("1".equals(instance.get(key))) {
                return true;
            }
            // The container carries one event record with app and extra info, plus the device info
            // handled by the container.
            final EventRecord2 eventRecord = new EventRecord2();
            eventRecord.setAppInfo(AppConfig.getAppInfo(this.context));
            eventRecord.setExtraInfo(AppConfig.getExtraInfo(this.context));
            final EventContainer eventContainer = new EventContainer();
            eventContainer.handleEvent(DeviceInfoFactory.create(this.context));
            final ArrayList<EventRecord2> events = new ArrayList<EventRecord2>();
            events.add(eventRecord);
            eventContainer.setEvents(events);
            final String json = this.gson.toJson(eventContainer);
            LogUtil.log("syncNewUser data:" + json);
            if (!this.upload(action, json.getBytes("utf-8"))) {
                return false;
            }
            instance.put(key, "1");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public final boolean syncProperties(final String action) {
        try {
            final EventDatabase.Store instance = EventDatabase.getInstance(this.context);
            final String key = "db_status_new_properties_key" + (TextUtils.isEmpty(AppConfig.userId) ? "" : AppConfig.userId);
            if ("1".equals(instance.get(key))) {
                return true;
            }
            final String value = instance.get("db_status_new_properties_value");
            // No saved properties counts as nothing to send.
            if (value == null || value.length() <= 0) {
                return true;
            }
            LogUtil.log("syncProperties data:" + value);
            if (!this.upload(action, value.getBytes("utf-8"))) {
                return false;
            }
            instance.put(key, "1");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
