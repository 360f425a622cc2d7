package app.live;

/**
 * The strings of RsService's binder. The module keeps its own wording hidden; each member here gives
 * a neutral key made of its own name.
 */
public final class BinderStrings {
    private BinderStrings() {
    }

    public static String logPrefix() {
        return "logPrefix";
    }

    public static String logSeparator() {
        return "logSeparator";
    }

    public static String payloadKey() {
        return "payloadKey";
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
