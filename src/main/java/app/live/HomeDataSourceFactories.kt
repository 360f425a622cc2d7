/*
 * Supplies Paging DataSource factories for the follow and offline home lists.
 */
package app.live

import androidx.paging.DataSource

/**
 * 首页列表的 DataSourceFactory
 */
object HomeDataSourceFactories {

    fun followFactory(): DataSource.Factory<Int, UWrapper> {
        return object : DataSource.Factory<Int, UWrapper>() {
            /**
             * Each create() returns a new instance, since Paging asks the factory again after a
             * DataSource is invalidated and an invalidated one cannot be reused.
             */
            override fun create(): DataSource<Int, UWrapper> {
                return FollowPageKeyedDataSource()
            }
        }
    }

    fun offlineFactory(): DataSource.Factory<Int, UWrapper> {
        return object : DataSource.Factory<Int, UWrapper>() {
            override fun create(): DataSource<Int, UWrapper> {
                return OfflinePageKeyedDataSource()
            }
        }
    }
}
