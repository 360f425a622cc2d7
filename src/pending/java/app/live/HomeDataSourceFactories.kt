package app.live

/**
 * 首页列表的 DataSourceFactory
 */
object HomeDataSourceFactories {

    /**
     * create() builds a new FollowPageKeyedDataSource on every call and never reuses an instance.
     */
    fun followFactory(): DataSource3.DataSourceFactory<Int, UWrapper> {
        return object : DataSource3.DataSourceFactory<Int, UWrapper>() {
            override fun create(): DataSource3<Int, UWrapper> {
                return FollowPageKeyedDataSource()
            }
        }
    }

    /**
     * Same as followFactory, but each call yields a new OfflinePageKeyedDataSource.
     */
    fun offlineFactory(): DataSource3.DataSourceFactory<Int, UWrapper> {
        return object : DataSource3.DataSourceFactory<Int, UWrapper>() {
            override fun create(): DataSource3<Int, UWrapper> {
                return OfflinePageKeyedDataSource()
            }
        }
    }
}
