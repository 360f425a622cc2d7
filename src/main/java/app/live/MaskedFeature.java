/*
 * Feature flag contract: a bit mask value and its default enabled state.
 */
package app.live;

public interface MaskedFeature {

    public int getMask();
    public boolean enabledByDefault();

}
