/*
 * A memberless event class that loadStartInit posts when its request fails.
 */
package app.live

class StartInitFailedEvent
