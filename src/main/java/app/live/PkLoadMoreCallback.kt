/*
 * When paging reaches the end and the last item is the "id_more_loading" entry, it dispatches
 * InitialAction(false) to HomeStore.
 */
package app.live

import androidx.paging.PagedList
import com.velmenia.live.business.home.HomeStore

class PkLoadMoreCallback : PagedList.BoundaryCallback<UWrapper>() {

    override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
        if ("id_more_loading" == itemAtEnd.id) {
            HomeStore.dispatch(InitialAction(false))
        }
    }
}
