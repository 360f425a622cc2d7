package app.live

import com.velmenia.live.data.been.BannerBean
import org.rekotlin.Action

/**
 * Action that carries a list of popular banners to ReKotlin reducers.
 */
data class PopularBannerResultAction(val data: List<BannerBean>) : Action
