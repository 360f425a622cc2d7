/*
 * Immutable list state for a page number starting at 1, an ordered list of string keys, a map from
 * string to FansBrandOwnerDto, a separate first entry and a load status that starts IDLE.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.FansBrandOwnerDto

data class LiveFansBrandState(
    val page: Int = 1,
    val list: List<String> = emptyList(),
    val first: FansBrandOwnerDto = FansBrandOwnerDto(),
    val data: Map<String, FansBrandOwnerDto> = emptyMap(),
    val loading: LoadStatus = LoadStatus.IDLE
) {
    companion object
}
