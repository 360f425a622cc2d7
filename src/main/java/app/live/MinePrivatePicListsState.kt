/*
 * Immutable state for a paged image list: the page starting at 1, string keys in list, ImagesBean
 * values keyed by string in data, and a load status.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.secret.ImagesBean

data class MinePrivatePicListsState(
        val page: Int = 1,
        val list: List<String> = emptyList(),
        val data: Map<String, ImagesBean> = emptyMap(),
        val loading: LoadStatus = LoadStatus.IDLE
)
