/*
 * Empty interface with no methods; implementing it adds only the type.
 */
package app.live;

public interface Marker2 {
}
