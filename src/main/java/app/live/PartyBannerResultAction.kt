package app.live

import com.velmenia.live.data.been.BannerBean
import org.rekotlin.Action

/**
 * ReKotlin action. Equality compares the whole banner list.
 */
data class PartyBannerResultAction(val data: List<BannerBean>) : Action
