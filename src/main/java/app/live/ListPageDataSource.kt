/*
 * Serves a paged list by loading every item in the initial call and using item positions as page
 * keys. Subclasses supply count() and loadItems(). Each call reads the current count at that
 * moment, so the results follow whatever those methods report.
 */
package app.live

import androidx.paging.PageKeyedDataSource
import kotlin.math.min

abstract class ListPageDataSource : PageKeyedDataSource<Int, DynammicUWrapper>() {
    override fun loadInitial(
        params: PageKeyedDataSource.LoadInitialParams<Int>,
        callback: PageKeyedDataSource.LoadInitialCallback<Int, DynammicUWrapper>
    ) {
        val count = count()
        // An empty source reports zero items and sets no next key.
        if (count == 0) {
            callback.onResult(listOf(), 0, 0, null, 0)
        } else {
            keepIndex(totalCount = count, loadSize = 0, requestedStartPosition = params.requestedLoadSize)
            // The whole list is loaded in one go. If the returned size differs from count, the
            // source is invalidated instead of publishing a partial list, which makes paging build
            // a new source.
            val list = loadItems(0, count)
            if (list.size == count) {
                callback.onResult(
                    list,
                    0,
                    count,
                    null,
                    list.size
                )
            } else {
                invalidate()
            }
        }
    }

    override fun loadAfter(
        params: PageKeyedDataSource.LoadParams<Int>,
        callback: PageKeyedDataSource.LoadCallback<Int, DynammicUWrapper>
    ) {
        val count = count()
        // The key is the next start position, clamped to count. Because the initial load already
        // returned every item, a key equal to count gives size 0 and an empty page.
        val startIndex = min(count, params.key)
        val size = computeOffset(count, startIndex, params.requestedLoadSize)
        val list = loadItems(startIndex, size)
        callback.onResult(list, startIndex + list.size)
    }

    override fun loadBefore(
        params: PageKeyedDataSource.LoadParams<Int>,
        callback: PageKeyedDataSource.LoadCallback<Int, DynammicUWrapper>
    ) {
    }


    /**
     * Gives the number of items left from startIndex, capped at loadSize. For example, total 50,
     * start 40 and load 20 give 10; total 50 and start 50 give 0.
     */
    fun computeOffset(totalCount: Int, startIndex: Int, loadSize: Int): Int {
        val size: Int
        size = if (startIndex > totalCount) {
            0
        } else {
            min(totalCount - startIndex, loadSize)
        }
        return size
    }

    fun keepIndex(totalCount: Int, loadSize: Int, requestedStartPosition: Int): Int {
        return totalCount
    }

    abstract fun count(): Int
    abstract fun loadItems(offset: Int, size: Int): List<DynammicUWrapper>
}
