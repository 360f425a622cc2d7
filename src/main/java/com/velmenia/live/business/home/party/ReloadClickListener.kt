/*
 * Clicking the view reloads the given PartyFragment through its loadData.
 */
package com.velmenia.live.business.home.party

import android.view.View

class ReloadClickListener(private val fragment: PartyFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.loadData()
    }
}
