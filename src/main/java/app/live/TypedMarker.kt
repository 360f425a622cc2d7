/*
 * A generic marker interface that declares no members.
 */
package app.live

interface TypedMarker<T>
