package app.live

/**
 * Each call builds a separate factory bound to a single country key.
 */
fun createCountryFactory(country: String): DataSource3.DataSourceFactory<Int, UWrapper> = CountryDataSourceFactory(country)
