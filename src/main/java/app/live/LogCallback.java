/*
 * Receives log messages tagged with an integer level.
 */
package app.live;

public interface LogCallback {
    void log(int level, String message);
}
