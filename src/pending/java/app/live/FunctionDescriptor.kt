/*
 * An interface that adds external, infix, inline and operator flags on top of CallableDescriptor
 * and ActionHandler, and overrides isSuspend.
 */
package app.live

interface FunctionDescriptor<out R> : CallableDescriptor<R>, ActionHandler<R> {
    val isExternal: Boolean
    val isInfix: Boolean
    val isInline: Boolean
    val isOperator: Boolean
    override val isSuspend: Boolean
}
