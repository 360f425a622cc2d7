/*
 * Holds SCROLL_MODE, assigned 2 in a static block, so callers read it at runtime.
 */
package app.live;

public final class ConstantsHolder {
    public static final int SCROLL_MODE;

    static {
        SCROLL_MODE = 2;
    }
}
