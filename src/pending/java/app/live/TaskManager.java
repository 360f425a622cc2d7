/*
 * Lazily built singleton that holds a fixed, ordered list of polling tasks. onSyncEvent lets each
 * task decide whether the event name should trigger execute, and onSaveEvent passes every event to
 * every task. When PollingSettings.uploadInstallAndAds is false, both paths skip InstallTask and
 * AdEventTask.
 */
package app.live;

import android.content.Context;

import java.util.Vector;

public class TaskManager {
    /**
     * volatile makes the double-checked locking in getInstance work: no thread can see a
     * half-built instance.
     */
    public static volatile TaskManager instance;
    public Context context;
    public final Vector<PollingTask> tasks = new Vector<>();

    public TaskManager(Context context) {
        // The application context is kept, so the singleton never holds on to a shorter-lived
        // context such as an activity.
        this.context = context.getApplicationContext();
        // All tasks share one event name except the install task, which gets its own; list order
        // is the order the tasks run in.
        String eventName = "anay_polling_driver_event";
        tasks.add(new StatusSyncTask(this.context, eventName));
        tasks.add(new EventRetryTask(this.context, eventName));
        tasks.add(new EventCacheTask(this.context, eventName));
        tasks.add(new InstallTask(this.context, "anay_polling_driver_install"));
        tasks.add(new AdEventTask(this.context, eventName));
        tasks.add(new EventSendTask(this.context, eventName));
        tasks.add(new EventUploader(this.context, eventName));
        tasks.add(new EventCleanupTask(this.context, eventName));
    }

    /**
     * Only the context from the first call is used; later calls get the same instance whatever
     * context they pass.
     */
    public static TaskManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (TaskManager.class) {
            if (instance == null) {
                instance = new TaskManager(context);
            }
        }
        return instance;
    }

    public void onSyncEvent(String eventName) {
        for (PollingTask task : tasks) {
            // The flag is read again for each task, so the skip rule follows its current value.
            if (!PollingSettings.uploadInstallAndAds) {
                // 如果不上报安装和广告，则屏蔽安装和广告的polling的任务
                if (task instanceof InstallTask) {
                    LogUtil.log("onSyncEvent uploadInstallAndAds false - InstallTask");
                    continue;
                } else if (task instanceof AdEventTask) {
                    LogUtil.log("onSyncEvent uploadInstallAndAds false - AdEventTask");
                    continue;
                }
            }
            // Each task is wrapped alone, so an exception in one is logged and the rest still run.
            try {
                if (task.shouldSync(eventName)) {
                    task.execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.logError("TaskMgr onSyncEvent exception");
            }
        }
    }

    public void onSaveEvent(String eventName, String params) {
        for (PollingTask task : tasks) {
            if (!PollingSettings.uploadInstallAndAds) {
                // 如果不上报安装和广告，则屏蔽安装和广告的polling的任务
                if (task instanceof InstallTask) {
                    LogUtil.log("onSyncEvent uploadInstallAndAds false - InstallTask");
                    continue;
                } else if (task instanceof AdEventTask) {
                    LogUtil.log("onSyncEvent uploadInstallAndAds false - AdEventTask");
                    continue;
                }
            }
            try {
                task.saveEvent(eventName, params);
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.logError("TaskMgr onSaveEvent exception");
            }
        }
    }

    /**
     * Contract each polling task meets: shouldSync gates execute, and saveEvent stores an event
     * with its params.
     */
    public interface PollingTask {
        boolean shouldSync(String eventName);

        void execute();

        void saveEvent(String eventName, String params);
    }
}
