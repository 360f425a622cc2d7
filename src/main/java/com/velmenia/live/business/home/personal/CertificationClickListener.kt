/*
 * Dialog button listener that opens the certification web page from ApiConfig.certificationUrl,
 * titled Certification, using the context it was built with, whichever button it is attached to.
 */
package com.velmenia.live.business.home.personal

import android.content.Context
import android.content.DialogInterface
import app.live.ApiConfig
import com.velmenia.live.ui.activity.WebJSActivity

class CertificationClickListener(val context: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        WebJSActivity.start(context, ApiConfig.certificationUrl, "Certification")
    }

}
