package com.velmenia.live.business.home.party

import android.view.View

/**
 * Ignores the clicked view and asks the fragment to reload.
 */
class ReloadClickListener(private val fragment: HomePartyFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.reloadParty()
    }
}
