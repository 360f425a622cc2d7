/*
 * Holds a single read-only integer count.
 */
package app.live

class Counter(val count: Int) {
}
