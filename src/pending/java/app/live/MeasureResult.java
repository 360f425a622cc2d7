/*
 * Measurement result adding a count and a ratio to MeasureBase, both public and mutable.
 */
package app.live;

public final class MeasureResult extends MeasureBase {
    public int count;

    public float ratio;

    public int getCount() {
        return this.count;
    }

    public float getRatio() {
        return this.ratio;
    }
}
