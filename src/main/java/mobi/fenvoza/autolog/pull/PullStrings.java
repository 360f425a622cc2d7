package mobi.fenvoza.autolog.pull;

/**
 * The strings of PullProvider. The module keeps its own wording hidden; each member here gives a
 * neutral key made of its own name.
 */
final class PullStrings {
    private PullStrings() {
    }

    static String logPrefix() {
        return "logPrefix";
    }

    static String legacyCaller() {
        return "legacyCaller";
    }

    static String unknownCaller() {
        return "unknownCaller";
    }

    static String reportCategory() {
        return "reportCategory";
    }

    static String reportAction() {
        return "reportAction";
    }
}
