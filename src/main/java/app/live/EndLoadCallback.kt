/*
 * Asks ExploreStore for more of a label's lives once the paged list's last item is the placeholder
 * with id "id_more_loading". Any other end item triggers nothing.
 */
package app.live

import androidx.paging.PagedList
import com.velmenia.live.business.explore.ExploreStore

class EndLoadCallback(private val labelId: Int)
    : PagedList.BoundaryCallback<UWrapper>() {

    override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
        if (itemAtEnd.id == "id_more_loading")
            ExploreStore.dispatch(LabelLiveAction(false, labelId = labelId))
    }

}
