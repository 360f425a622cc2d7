package app.live

import com.velmenia.live.data.been.CountryListBean
import org.meldevan.Action

/**
 * Meldevan action; equality compares the whole country item list.
 */
data class ExploreCountryResultAction(
    val data: List<CountryListBean.CountryItemBean>
) : Action
