/*
 * Splits the backpack gifts into pages of eight and shows each page as a four-column grid
 * RecyclerView wrapped in a FrameLayout. setGifts keeps only gifts with a positive giveAmount, and
 * the page count is computed from that filtered list. pageAdapters holds the adapter of each page
 * that currently exists, keyed by page position. This lets notifyDataSetChanged push fresh slices
 * into pages that are already on screen. Clicks from every page go through one shared handler to
 * the listener set with setOnItemClickListener, and releaseListeners detaches both the page
 * adapters and that listener.
 */
package com.velmenia.live.business.live.multiaudio.backpack

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.BasePagerAdapter
import com.velmenia.live.data.been.GiftListBean

internal class LiveMultiAudioBackpackPagerAdapter(
    private val backpackType: Int
) : BasePagerAdapter() {
    
    private var clickListener: ((GiftListBean) -> Unit)? = null
    private val gifts = mutableListOf<GiftListBean>()
    private val pageSize = 8  // 每页8个礼物
    /**
     * Entries are added in instantiateItem and removed in destroyItem, so this only ever holds
     * pages the pager has not destroyed.
     */
    private val pageAdapters = SparseArray<LiveMultiAudioBackpackAdapter>()

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val container2 = FrameLayout(container.context)
        val recyclerView = RecyclerView(container.context).apply {
            setHasFixedSize(true)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
            itemAnimator = null
            overScrollMode = View.OVER_SCROLL_NEVER
            // The slice bounds are clamped to the list size. With 10 gifts, page 1 covers indices
            // 8 up to 10, which is two items.
            val startIndex = minOf(pageSize * position, gifts.size)
            val endIndex = minOf(pageSize * (position + 1), gifts.size)
            adapter = LiveMultiAudioBackpackAdapter(position, backpackType).apply {
                setItems(gifts.subList(startIndex, endIndex))
                setOnItemClickListener(itemClickHandler)
                pageAdapters.put(position, this)
            }
        }
        container2.addView(recyclerView)
        container.addView(container2)
        // This returns container2, the FrameLayout that was added to the container, so
        // isViewFromObject and the View cast in destroyItem match it.
        return recyclerView.parent
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        pageAdapters[position]?.setOnItemClickListener(null)
        pageAdapters.remove(position)
        container.removeView(obj as View)
    }

    fun getCheckedGift(): GiftListBean? = gifts.find { it.isChecked }

    override fun getCount(): Int {
        return getPageCount()
    }

    fun getPageCount(): Int {
        // This rounds up. For example, 17 gifts give 2 full pages plus a remainder, so 3 pages,
        // and 0 gifts give 0 pages.
        var pageCount = gifts.size / pageSize
        if (gifts.size % pageSize > 0) {
            pageCount++
        }
        return pageCount
    }

    fun setGifts(sourceList: List<GiftListBean>) {
        gifts.clear()
        sourceList.forEach {
            if (it.giveAmount > 0) {
                gifts.add(it)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Every checked flag is cleared first so only the passed gift stays checked, then the pages
     * are refreshed so their cells redraw the selection.
     */
    fun selectGift(data: GiftListBean) {
        gifts.forEach {
            it.isChecked = false
        }
        data.isChecked = true
        notifyDataSetChanged()
    }

    fun releaseListeners() {
        for (i in 0 until pageAdapters.size()) {
            pageAdapters.valueAt(i)?.setOnItemClickListener(null)
        }
        clickListener = null
    }

    fun isEmpty(): Boolean {
        return gifts.isEmpty()
    }

    fun setOnItemClickListener(listener: ((GiftListBean) -> Unit)?) {
        clickListener = listener
    }

    /**
     * Page adapters get this fixed lambda rather than clickListener itself, so a listener set
     * later still reaches pages that already exist.
     */
    private val itemClickHandler: (GiftListBean) -> Unit =
        { gift -> clickListener?.invoke(gift) }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        for (i in 0 until pageAdapters.size()) {
            val position = pageAdapters.keyAt(i)
            val adapter = pageAdapters.valueAt(i)

            // Each existing page's slice is recomputed from the current gifts, so pages that stay
            // attached show the new or filtered data.
            val startIndex = minOf(pageSize * position, gifts.size)
            val endIndex = minOf(pageSize * (position + 1), gifts.size)
            adapter.setItems(gifts.subList(startIndex, endIndex))
        }
    }
}
