/*
 * Declares an empty marker interface that is generic over a covariant result type R.
 */
package app.live

interface ActionHandler<out R> {}
