/*
 * Serves Paging's PositionalDataSource from a subclass that can count its items and return a slice
 * of them. loadInitial ignores the requested load size and loads every item in one call. loadRange
 * clamps each later request to the current count.
 */
package app.live

import androidx.paging.PositionalDataSource
import kotlin.math.min

/**
 * 逻辑上的paging
 */
abstract class ItemPositionalDataSource : PositionalDataSource<UWrapper>() {
    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<UWrapper>) {
        val totalCount = countItems()
        if (totalCount == 0) {
            callback.onResult(emptyList(), 0, 0)
        } else {
            offsetFor(totalCount, 0, params.requestedStartPosition)
            val list: List<UWrapper> = loadItems(0, totalCount)
            // If the count changed between countItems and loadItems, the source invalidates itself
            // so that Paging reloads, rather than reporting a total that doesn't match the list.
            if (list.size == totalCount) {
                callback.onResult(list, 0, totalCount)
            } else {
                invalidate()
            }
        }
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<UWrapper>) {
        val totalCount = countItems()
        val startPosition = min(totalCount, params.startPosition)
        val loadSize = clampRangeSize(totalCount, startPosition, params.loadSize)
        val list: List<UWrapper> = loadItems(startPosition, loadSize)
        callback.onResult(list)
    }

    fun clampRangeSize(totalCount: Int, position: Int, rangeSize: Int): Int {
        // Example: with a total of 10, position 8 and size 5 give min(2, 5) = 2. Position 10 gives
        // 0.
        return if (position > totalCount) 0 else min(totalCount - position, rangeSize)
    }

    abstract fun countItems(): Int
    abstract fun loadItems(position: Int, count: Int): List<UWrapper>
    fun offsetFor(totalCount: Int, firstLoadPosition: Int, requestedStartPosition: Int): Int {
        return totalCount
    }
}
