/*
 * An empty marker interface with no methods for types to implement.
 */
package app.live;

public interface Tag {
}
