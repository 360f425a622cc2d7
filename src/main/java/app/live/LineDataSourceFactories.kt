/*
 * Supplies a paging factory whose create builds a fresh LineDataSource each time, since paging
 * asks for a new source after invalidation.
 */
package app.live

object LineDataSourceFactories {
    fun createFactory(): androidx.paging.DataSource.Factory<Int, UWrapper> {
        return object : androidx.paging.DataSource.Factory<Int, UWrapper>() {
            override fun create(): androidx.paging.DataSource<Int, UWrapper> {
                return LineDataSource()
            }
        }
    }
}
