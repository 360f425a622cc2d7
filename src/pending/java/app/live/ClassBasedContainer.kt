/*
 * Extends KPackageRef with a javaClass property returning a Class reference.
 */
package app.live

interface ClassBasedContainer : KPackageRef {
    val javaClass: Class<*>
}
