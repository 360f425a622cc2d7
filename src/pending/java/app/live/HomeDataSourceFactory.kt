@file:JvmName("HomeDataSourceFactory")

package app.live

import androidx.paging.DataSource

fun createDataSourceFactory(): DataSource.Factory<Int, ListItem> {
    return object : DataSource.Factory<Int, ListItem>() {
        override fun create(): DataSource<Int, ListItem> {
            // Each call returns a fresh source; Paging needs a new one after invalidation.
            return HomeDataSourceImpl()
        }
    }
}
