package app.live

import android.app.Activity
import android.content.Intent
import com.velmenia.live.business.wallet.web.WebPayActivity
import com.velmenia.live.data.been.charge.CodaPayBean

/**
 * Starts the web payment page (WebPayActivity) for the pay types that are paid on the web: the
 * page is chosen by payType and, where the type needs one, carries the order made for it.
 */
object PayPalHelper {

    /** Opens the page of payType with no order yet (PayPal picks its amount on the page). */
    @JvmStatic
    fun startPayment(activity: Activity, payType: Int) {
        activity.startActivity(Intent(activity, WebPayActivity::class.java).putExtra("paytype_web", payType))
    }

    /** Opens the page of payType for the order orderNo. */
    @JvmStatic
    fun pay(activity: Activity, orderNo: String, payType: Int) {
        activity.startActivity(
            Intent(activity, WebPayActivity::class.java)
                .putExtra("paytype_web", payType)
                .putExtra("orderno_web", orderNo)
        )
    }

    /** Opens the page of payType for the CodaPay transaction in codaPayBean. */
    @JvmStatic
    fun pay(activity: Activity, codaPayBean: CodaPayBean?, payType: Int) {
        activity.startActivity(
            Intent(activity, WebPayActivity::class.java)
                .putExtra("paytype_web", payType)
                .putExtra("codapay_web", codaPayBean)
        )
    }
}
