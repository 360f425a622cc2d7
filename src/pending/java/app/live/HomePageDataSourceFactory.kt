@file:JvmName("HomePageDataSourceFactory")

package app.live

fun create(): DataSourceFactory<Int, UWrapper> {
    // Each create() call returns a new HomePageDataSource, never a shared one.
    return object : DataSourceFactory<Int, UWrapper>() {
        override fun create(): DataSource2<Int, UWrapper> {
            return HomePageDataSource()
        }
    }
}
