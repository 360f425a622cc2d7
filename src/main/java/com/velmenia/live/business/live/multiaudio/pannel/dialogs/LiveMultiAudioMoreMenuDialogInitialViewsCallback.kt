/*
 * Serves as an action callback that takes an action name and data, and on each call first
 * dismisses the dialog it was built with.
 */
package com.velmenia.live.business.live.multiaudio.pannel.dialogs

import app.live.ActionDialog

internal class LiveMultiAudioMoreMenuDialogInitialViewsCallback(
    private val holder: ActionDialog.Holder,
    private val dialog: ActionDialog
) : (String, Any?) -> Unit {

    override fun invoke(action: String, data: Any?) {
        dialog.dismiss()
        // always ends with a NullPointerException
        throw NullPointerException()
    }
}
