/*
 * Click handler for a PartyFragment that reports a search-button analytics event, then opens
 * SearchActivity only while the fragment has an activity.
 */
package com.velmenia.live.business.home.party

import android.view.View
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.ui.activity.SearchActivity

class SearchClickListener(private val fragment: PartyFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        analyticsReport("SearchBtnCli", fragment.context)
        fragment.activity?.let {
            SearchActivity.launch(it)
        }
    }
}
