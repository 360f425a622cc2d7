/*
 * Open subclass of AppendableKt that adds nothing and can be extended further.
 */
package app.live

open class DefaultBase : AppendableKt()
