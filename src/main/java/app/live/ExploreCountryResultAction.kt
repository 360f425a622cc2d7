package app.live

import com.velmenia.live.data.been.CountryListBean
import org.rekotlin.Action

/**
 * ReKotlin action; equality compares the whole country item list.
 */
data class ExploreCountryResultAction(
    val data: List<CountryListBean.CountryItemBean>
) : Action
