package app.live

/**
 * 一个带有接收器  [T] 和返回值  [R]的 变量
 * */
interface MutableRefProperty1<T, R> : PropertyWithGetter<T, R>, ResultSource<R> {
    /**该变量的一个set方法*/
    val setter: MutableRefProperty1.Setter<T, R>

    /**
     * Takes the receiver T and the new value R, and returns UnitValue.
     */
    interface Setter<T, R> : ResultSource.UnitResultSource<R>, TwoArgFunction<T, R, UnitValue>
}
