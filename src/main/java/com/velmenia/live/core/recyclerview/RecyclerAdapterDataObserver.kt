/*
 * Logs every adapter change a RecyclerView reports and, when an insert, move or change starts at
 * position 0, scrolls the list back to its top. It only acts once registered as an observer on an
 * adapter. Removals and whole-data changes are only logged and never scroll.
 */
package com.velmenia.live.core.recyclerview

import androidx.recyclerview.widget.RecyclerView
import app.live.DebugLogger
class RecyclerAdapterDataObserver(val recyclerView: RecyclerView) :
    RecyclerView.AdapterDataObserver() {

    val logger by lazy { DebugLogger(javaClass.simpleName, false) }

    override fun onChanged() {
        logger.info("onChanged")
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        logger.info("onItemRangeRemoved $positionStart $itemCount")
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        logger.info("onItemRangeInserted $positionStart $itemCount")
        // An insert of 3 items at 0 scrolls to show the new first row, while an insert at 5 leaves
        // the scroll position untouched.
        if (positionStart == 0) {
            recyclerView.scrollToPosition(0)
        }
    }

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        logger.info("onItemRangeMoved $fromPosition $toPosition $itemCount")
        if (fromPosition == 0) {
            recyclerView.scrollToPosition(0)
        }
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        logger.info("onItemRangeChanged $positionStart $itemCount")
        if (positionStart == 0) {
            recyclerView.scrollToPosition(0)
        }
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        logger.info("onItemRangeChanged $positionStart $itemCount $payload")
        if (positionStart == 0) {
            recyclerView.scrollToPosition(0)
        }
    }
}
