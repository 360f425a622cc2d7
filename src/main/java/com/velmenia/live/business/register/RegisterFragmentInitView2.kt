/*
 * Click handler that empties the dialog's password field, sending a ClearText analytics report
 * only on first use.
 */
package com.velmenia.live.business.register

import android.view.View
import android.widget.EditText
import com.velmenia.live.R
import com.velmenia.live.core.utils.analyticsReportWithArg
import app.live.SelectableDialog

internal class RegisterFragmentInitView2(val dialog: SelectableDialog) : (View) -> Unit {
    override fun invoke(it: View) {

        // The selected flag limits the report to one per dialog.
        if (!dialog.selected) {
            dialog.selected = true
            analyticsReportWithArg("Signup_2Page", "ClearText")
        }
        dialog.view?.findViewById<EditText>(R.id.et_password)?.setText("")
    }

}
