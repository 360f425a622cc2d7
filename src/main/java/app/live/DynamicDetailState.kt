/*
 * Immutable screen state: page starting at 1, a string list, an optional detail, comments keyed by
 * string, and a load status starting IDLE.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.dynamic.DynamicComment
import com.velmenia.live.data.been.dynamic.DynamicDetail

/**
 * Every field is val, so updates produce new instances through copy().
 */
data class DynamicDetailState(
        val page: Int = 1,
        val list: List<String> = listOf(),
        val detail: DynamicDetail? = null,
        val data: Map<String, DynamicComment> = mapOf(),
        val loading: LoadStatus = LoadStatus.IDLE
)
