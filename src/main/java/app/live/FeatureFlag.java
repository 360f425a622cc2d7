/*
 * A boolean switch that callers query through isEnabled.
 */
package app.live;

public interface FeatureFlag {
    boolean isEnabled();
}
