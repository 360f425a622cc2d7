/*
 * Final empty class with no members, so nothing can extend it.
 */
package app.live;

public final class Placeholder {}
