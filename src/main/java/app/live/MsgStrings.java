package app.live;

import android.content.Context;

/**
 * The strings of the auto-log module's messaging service (mobi.fenvoza.cm.MnMsgService). The module
 * keeps its own wording hidden; each member here gives a neutral key made of its own name, and the
 * one that names a platform constant gives that constant.
 */
public final class MsgStrings {
    private MsgStrings() {
    }

    public static String notificationService() {
        return Context.NOTIFICATION_SERVICE;
    }

    public static String pendingIntentErrorPrefix() {
        return "pendingIntentErrorPrefix";
    }

    public static String pendingIntentLogPrefix() {
        return "pendingIntentLogPrefix";
    }

    public static String channelId() {
        return "channelId";
    }

    public static String channelName() {
        return "channelName";
    }

    public static String builderChannelId() {
        return "builderChannelId";
    }

    public static String notificationPosted() {
        return "notificationPosted";
    }

    public static String notifyErrorPrefix() {
        return "notifyErrorPrefix";
    }

    public static String messageReceived() {
        return "messageReceived";
    }

    public static String showingNotification() {
        return "showingNotification";
    }

    public static String titleKey() {
        return "titleKey";
    }

    public static String messageKey() {
        return "messageKey";
    }

    public static String activityKey() {
        return "activityKey";
    }

    public static String reportCategory() {
        return "reportCategory";
    }

    public static String reportAction() {
        return "reportAction";
    }

    public static String reportLabel() {
        return "reportLabel";
    }
}
