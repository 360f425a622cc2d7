package app.live;

/**
 * The strings of the auto-log module's bound service (mobi.fenvoza.rs.RsService). The module keeps
 * its own wording hidden; each member here gives a neutral key made of its own name.
 */
public final class RsStrings {
    private RsStrings() {
    }

    public static String serviceName() {
        return "serviceName";
    }

    public static String bindMessage() {
        return "bindMessage";
    }

    public static String startMessage() {
        return "startMessage";
    }

    public static String extraKey() {
        return "extraKey";
    }
}
