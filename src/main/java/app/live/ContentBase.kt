/*
 * Open class that adds only a no-argument constructor over EmptyStub.
 */
package app.live

open class ContentBase : EmptyStub {

    constructor() : super()
}
