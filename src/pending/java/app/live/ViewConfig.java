/*
 * Holds a ScrollListener delegate that is set and read through accessors; the enabled, capacity,
 * duration and offset setters have empty bodies.
 */
package app.live;

public final class ViewConfig {

    public ScrollListener delegate;

    public ScrollListener getDelegate() {
        return delegate;
    }

    public void setEnabled(boolean enabled) {
    }

    public void setCapacity(int capacity) {
    }

    public void setDuration(int duration) {
    }

    public void setOffset(int pivotY) {
    }

    public void setDelegate(ScrollListener delegate) {
        this.delegate = delegate;

    }
}
