/*
 * An open, empty subclass of AdapterBase that other adapters can extend.
 */
package app.live

open class DynamicAdapterBase : AdapterBase()
