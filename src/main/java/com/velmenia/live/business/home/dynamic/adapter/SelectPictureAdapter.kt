/*
 * Shows a grid of local pictures where up to max can be picked, and numbers the picked ones in the
 * order they were chosen. togglePath changes the shared selectedPaths list and rebinds every row.
 * convert reads that list to set each badge, its ring and whether the cell is dimmed. Clicks on
 * the cell and on the badge frame are passed to the host's child-click listener.
 */
package com.velmenia.live.business.home.dynamic.adapter

import android.graphics.Typeface
import android.widget.ImageView
import android.widget.TextView
import app.live.ImageItem
import app.live.GlideImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R

class SelectPictureAdapter(private val max: Int) :
        BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.item_grid_picture) {

    /**
     * Insertion order is the selection order shown on the badges; paths are matched as exact
     * strings.
     */
    private val selectedPaths = ArrayList<String>()

    override fun convert(helper: BaseViewHolder, item: ImageItem) {
        val iv = helper.getView<ImageView>(R.id.iv)
        GlideImageLoader.loadImage("file://" + item.path, iv)
        val tvIndex = helper.getView<TextView>(R.id.tvIndex)
        if (mContext != null) {
            // The font is read from assets again on every bind.
            val typeface = Typeface.createFromAsset(mContext.assets, "DIN_Medium.ttf")
            tvIndex.typeface = typeface
        }
        // For example, with selectedPaths [b, a], the row for a shows badge 2 and b shows 1;
        // removing b renumbers a to 1 after the full refresh.
        val index = selectedPaths.indexOf(item.path)
        if (index >= 0) {
            tvIndex.text = (index + 1).toString()

            helper.setBackgroundRes(R.id.tvIndex, R.drawable.shape_ring_22_32cefe)
            helper.setAlpha(R.id.square_layout_item, 1f)

        } else {
            tvIndex.text = ""
            helper.setBackgroundRes(R.id.tvIndex, R.drawable.shape_ring_22_66000000)

            // Dim unselected pictures once the selection limit is reached
            if (max <= selectedPaths.size) {
                helper.setAlpha(R.id.square_layout_item, 0.4f)
            } else {
                helper.setAlpha(R.id.square_layout_item, 1f)
            }
        }
        helper.addOnClickListener(R.id.square_layout_item)
        helper.addOnClickListener(R.id.fl_index)
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller's changes alter the selection
     * without a refresh.
     */
    fun getSelectedPaths(): ArrayList<String> {
        return selectedPaths
    }

    fun togglePath(path: String) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path)
        } else {
            // A new path is ignored once the list holds max entries; removal is always allowed.
            if (max == selectedPaths.size) return
            selectedPaths.add(path)
        }
        // Needs a full refresh because one change can renumber other badges and can dim or undim
        // every unselected cell.
        notifyDataSetChanged()
    }
}
