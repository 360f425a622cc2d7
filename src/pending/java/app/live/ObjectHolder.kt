/*
 * A static get() returning whatever ObjectSource.obtain() provides, callable from Java as
 * ObjectHolder.get().
 */
package app.live

open class ObjectHolder {
    companion object {
        @JvmStatic fun get(): Any = ObjectSource.obtain()
    }
}
