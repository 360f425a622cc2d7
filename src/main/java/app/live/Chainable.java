/*
 * Declares an empty generic marker interface whose second type parameter is bounded by the
 * interface itself.
 */
package app.live;

public interface Chainable<P, E extends Chainable> {

}
