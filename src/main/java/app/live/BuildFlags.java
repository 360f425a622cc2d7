package app.live;

/**
 * Flags of this build. Every build here is a release build, so the fixed debug hosts are never
 * used and SDK debug logging stays off.
 */
public final class BuildFlags {
    public static final boolean DEBUG = false;
    public static final boolean debug = DEBUG;

    private BuildFlags() {
    }
}
