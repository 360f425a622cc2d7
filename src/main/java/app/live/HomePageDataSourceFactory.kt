/*
 * Supplies a Paging DataSource.Factory that builds a fresh HomePageDataSource on every create
 * call.
 */
package app.live

import androidx.paging.DataSource

object HomePageDataSourceFactory {
@JvmStatic
fun create(): DataSource.Factory<Int, UWrapper> {
    return object : DataSource.Factory<Int, UWrapper>() {
        override fun create(): DataSource<Int, UWrapper> {
            return HomePageDataSource()
        }
    }
}
}
