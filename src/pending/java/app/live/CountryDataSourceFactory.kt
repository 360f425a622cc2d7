package app.live

class CountryDataSourceFactory(val country: String): DataSource3.DataSourceFactory<Int, UWrapper>() {
    /**
     * Every data source created here reads its country key through this factory.
     */
    override fun create(): DataSource3<Int, UWrapper> {
        return CountryPageDataSource(this)
    }
}
