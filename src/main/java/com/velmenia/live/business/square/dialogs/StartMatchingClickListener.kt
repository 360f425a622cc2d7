/*
 * Click handler that first reports the StartMatchingCli analytics event, then shows the dialog
 * that builder.createWith() returns; the clicked view is not read.
 */
package com.velmenia.live.business.square.dialogs

import android.view.View
import com.velmenia.live.core.utils.analyticsReport as reportAnalytics
import l.MatchDialog

class StartMatchingClickListener(
    private val builder: MatchDialog.Builder,
    private val dialog: MatchDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        reportAnalytics("StartMatchingCli")
        builder.createWith()
            .show()
    }
}
