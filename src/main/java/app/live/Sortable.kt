/*
 * Marker interface with no members, contravariant in a Comparable type parameter.
 */
package app.live

interface Sortable<in T : Comparable<T>>
