/*
 * Builds a PagedList.Config from a page size. Prefetch distance defaults to one page, placeholders
 * are on, the first load is three pages and there is no size bound; with pageSize 20, the first
 * load is 60 items.
 */
package app.live

import androidx.paging.PagedList

object PagedListConfigs {
    fun createConfig(
        pageSize: Int,
        prefetchDistance: Int = pageSize,
        enablePlaceholders: Boolean = true,
        initialLoadSizeHint: Int = pageSize * 3,
        maxSize: Int = Integer.MAX_VALUE
    ): PagedList.Config {
        return PagedList.Config.Builder()
            .setPageSize(pageSize)
            .setPrefetchDistance(prefetchDistance)
            .setEnablePlaceholders(enablePlaceholders)
            .setInitialLoadSizeHint(initialLoadSizeHint)
            .setMaxSize(maxSize)
            .build()
    }
}
