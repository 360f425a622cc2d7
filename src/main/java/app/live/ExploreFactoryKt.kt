/*
 * Builds the paging source factory for one country's explore list.
 */
package app.live

import androidx.paging.DataSource

fun createCountryFactory(country: String): DataSource.Factory<Int, UWrapper> = CountryDataSourceFactory(country)
