package app.live

import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action

/**
 * ReKotlin action: one page of rooms loaded for a language; initial marks the first page.
 */
data class ExploreCountryLoadedAction(
        val initial: Boolean,
        val language: String,
        val list: List<LiveListPageBean.LiveItemPageBean>
) : Action
