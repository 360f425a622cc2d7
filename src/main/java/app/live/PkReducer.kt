/*
 * Reduces PK list actions into PKState. A refresh replaces the page, the list and the data. A
 * later page appends only ids that are not already in the list, but it merges every bean into the
 * data map. The list's footer tells the UI whether more pages can be loaded. The loading status
 * changes only on the initial action, on a refresh result and on errors.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.HomePkInfo
import org.rekotlin.Action

/**
 * Same list and data shape as LineListReducer, keyed by HomePkInfo.id with status under
 * "key_pk_list".
 */
object PkReducer {
    @JvmStatic
    fun reduce(action: Action, state: PKState?): PKState {
        // A null state becomes the default PKState before any action is applied.
        var s = state ?: PKState()
        when (action) {
            is InitialAction -> {
                // Only an initial request records LOADING; requests for later pages leave the
                // status unchanged.
                if (action.initial) {
                    s = s.copy(
                        loading = s.loading.putStatus(
                            "key_pk_list",
                            LoadStatus.LOADING
                        )
                    )
                }
            }

            is LoadPkSuccessAction -> {
                if (action.isRefresh) {
                    // An empty refresh shows the single id_empty row and clears all data.
                    s = if (action.items.isEmpty()) {
                        s.copy(
                            page = 1,
                            list = listOf("id_empty"),
                            data = mapOf(),
                            loading = s.loading.putStatus(
                                "key_pk_list",
                                LoadStatus.SUCCESS
                            )
                        )
                    } else {
                        // A refresh with fewer than 20 items is treated as the final page. For
                        // example, 12 items end with id_no_more, while exactly 20 end with
                        // id_more_loading and so invite another load.
                        val isCompleted = action.items.size < 20
                        s.copy(
                            page = 1,
                            list = if (isCompleted) {
                                action.items.map { it.id } + "id_no_more"
                            } else {
                                action.items.map { it.id } + "id_more_loading"
                            },
                            data = mapOf<String, HomePkInfo>() + action.items.map { it.id to it },
                            loading = s.loading.putStatus(
                                "key_pk_list",
                                LoadStatus.SUCCESS
                            )
                        )
                    }
                } else {
                    // An empty later page swaps the loading footer for id_no_more and leaves the
                    // page number as it is.
                    s = if (action.items.isEmpty()) {
                        s.copy(list = s.list.minus("id_more_loading").plus("id_no_more"))
                    } else {
                        // Drops ids that are already listed, so repeats across pages are not shown
                        // twice. For example, list [a, b, id_more_loading] plus items [b, c]
                        // becomes [a, b, c, id_more_loading].
                        val patchList = action.items.map { it.id }.toMutableList()
                        val i = patchList.iterator()
                        while (i.hasNext()) {
                            if (s.list.contains(i.next())) {
                                i.remove()
                            }
                        }
                        // The page still advances and all beans are merged, including duplicates,
                        // which overwrite their earlier entries.
                        s.copy(
                            page = s.page + 1,
                            list = s.list.minus("id_more_loading") + patchList + "id_more_loading",
                            data = s.data + action.items.map { it.id to it }
                        )
                    }
                }
            }
            is LoadPkErrorAction -> {
                // A refresh failure resets to a single id_error row with empty data.
                if (action.isRefresh) {
                    s = s.copy(
                        page = 1,
                        list = listOf("id_error"),
                        data = mapOf(),
                        loading = s.loading.putStatus(
                            "key_pk_list",
                            LoadStatus.FAILURE
                        )
                    )
                } else {
                    // A failure on a later page keeps the loaded rows and ends paging with
                    // id_no_more.
                    s = s.copy(
                        list = s.list.minus("id_more_loading") + "id_no_more",
                        loading = s.loading.putStatus(
                            "key_pk_list",
                            LoadStatus.FAILURE
                        )
                    )
                }
            }
        }
        return s
    }
}
