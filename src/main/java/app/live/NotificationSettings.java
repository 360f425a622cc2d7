package app.live;

import android.content.Context;

import mobi.fenvoza.autolog.AutologManager;

/**
 * How the auto-log module's notifications look (the app's own icon, no accent colour) and how many
 * it has recorded.
 */
public final class NotificationSettings {
    private static final NotificationSettings INSTANCE = new NotificationSettings();

    private int received;
    private int shown;

    private NotificationSettings() {
    }

    public static NotificationSettings getInstance() {
        return INSTANCE;
    }

    public synchronized void record(Context context, int received, int shown) {
        this.received += received;
        this.shown += shown;
    }

    public int getIconId() {
        Context context = AutologManager.getContext();
        return context == null ? 0 : context.getApplicationInfo().icon;
    }

    public int getIconColor() {
        return 0;
    }
}
