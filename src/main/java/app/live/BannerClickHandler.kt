/*
 * Routes a banner tap by substring markers in the banner name. A wallet marker opens the quick
 * payment dialog, a newbie-topic marker opens a topic page, and anything else opens the link in
 * the web activity; the wallet marker is checked first.
 */
package app.live

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.velmenia.live.business.home.dynamic.TopicDynamicActivity
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.data.been.BannerBean
import com.velmenia.live.ui.activity.WebJSActivity

object BannerClickHandler {
    /**
     * 广告点击处理
     */
    fun onBannerClick(activity: Activity?, item: BannerBean) {
        activity ?: return
        if (item.name.indexOf("CODAPAY_TO_WALLET") > -1) {
            (activity as? FragmentActivity)?.let {
                QuickPaymentDialogFragment.newInstance().show(it.supportFragmentManager)
            }
        } else if (item.name.indexOf("JUMP_TO_NEWBIE_TOPIC") > -1) {
            try {
                // A null link gives topic 0, while a non-numeric link throws, is only printed, and
                // opens nothing.
                val topicId = item.linkUrl?.toInt() ?: 0
                TopicDynamicActivity.start(activity, topicId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            WebJSActivity.start(activity, item.linkUrl, item.name)
        }
    }
}
