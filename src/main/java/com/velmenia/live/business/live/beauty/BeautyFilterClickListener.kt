/*
 * Click handler, passed as a (View) -> Unit, that selects its fixed adapter position and redraws
 * the whole list only when the selection changes.
 */
package com.velmenia.live.business.live.beauty

import android.view.View

import app.live.FilterAdapter as BeautyFilterAdapter

class BeautyFilterClickListener(
    private val adapter: BeautyFilterAdapter,
    private val position: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        if (adapter.getSelectedPosition() != position) {
            adapter.setSelectedPosition(position)
            adapter.notifyDataSetChanged()
        }
    }
}
