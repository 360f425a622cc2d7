/*
 * Generic supplier with a single getter for a value of type V.
 */
package app.live;

public interface ValueSupplier<V> {

    public V getValue();

}
