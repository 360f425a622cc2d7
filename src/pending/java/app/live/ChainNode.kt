/*
 * Node in a chain: next() may be null; it also exposes a source and a descriptor.
 */
package app.live

/**
 * 链路节点
 * */
interface ChainNode {
    fun next(): ChainNode?
    /**数据源头*/
    fun getSource(): ItemList
    /**数据的描述 */
    fun getDescriptor(): Descriptor
}
