package app.live;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities and the one in front.
 */
public final class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final List<Activity> activities = new ArrayList<>();
    private Application application;
    private Activity current;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void attach(Application application) {
        this.application = application;
    }

    public void attach(Activity activity) {
        activities.add(activity);
    }

    public void detach(Activity activity) {
        activities.remove(activity);
        if (current == activity) {
            current = null;
        }
    }

    public void setCurrent(Activity activity) {
        current = activity;
    }

    /**
     * The resumed activity, or null while none is in front.
     */
    public Activity getCurrentActivity() {
        return current;
    }

    /**
     * Finishes every live activity, newest first, which leaves the app.
     */
    public void exit() {
        List<Activity> open = new ArrayList<>(activities);
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity activity = open.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        current = null;
    }
}
