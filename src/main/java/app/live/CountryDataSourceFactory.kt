/*
 * Paging factory that returns a new CountryPageDataSource for its one country on every create
 * call.
 */
package app.live

import androidx.paging.DataSource

class CountryDataSourceFactory(val country: String): DataSource.Factory<Int, UWrapper>() {
    override fun create(): DataSource<Int, UWrapper> {
        return CountryPageDataSource(this)
    }
}
