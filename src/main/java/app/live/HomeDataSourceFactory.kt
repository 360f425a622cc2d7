/*
 * Supplies a Paging DataSource.Factory whose every create() call returns a new HomeDataSourceImpl.
 */
@file:JvmName("HomeDataSourceFactory")

package app.live

import androidx.paging.DataSource

fun createDataSourceFactory(): DataSource.Factory<Int, UWrapper> {
    return object : DataSource.Factory<Int, UWrapper>() {
        override fun create(): DataSource<Int, UWrapper> {
            return HomeDataSourceImpl()
        }
    }
}
