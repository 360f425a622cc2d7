/*
 * Open factory whose createScheduler returns a new ThreadLocalRandomProvider unless a subclass
 * overrides it.
 */
package app.live

open class SchedulerProvider {
    open fun createScheduler(): Scheduler {
        return ThreadLocalRandomProvider()
    }
}
