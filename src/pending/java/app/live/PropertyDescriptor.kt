package app.live

/**
 * Represents a property.
 */
interface PropertyDescriptor<R> : CallableDescriptor<R> {
    val isConst: Boolean

    /**
     * Accessors are both Accessor and FunctionDescriptor, so they can be handled as functions.
     */
    interface PropertyAccessor<R> : Accessor<R>, FunctionDescriptor<R>
    /**
     * Represents a property accessor.
     */
    interface Accessor<R>

    /**
     * If property is declared with lateinit modifier, true
     */
    val isLateinit: Boolean
}
