/*
 * RecyclerView holder for a hint row that shows a count of new messages. Clicking the text logs an
 * analytics event, then calls the adapter callback with a click key and a null payload.
 */
package app.live

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.analyticsReport

class NewMessageViewHolder(
    private val containerView: View,
    private val callback: (String, Any?) -> Unit
) : RecyclerView.ViewHolder(containerView), ViewProvider {
    override fun getView(): View = containerView

    @SuppressLint("StringFormatInvalid")
    fun showNewMessageHint(number: Int) {
        // The count is formatted into the news_hint string resource, so 3 fills the resource's
        // placeholder with 3.
        containerView.findViewById<TextView>(R.id.tv_text).text =
            containerView.context.getString(R.string.news_hint, number)
        // Each call sets a new click listener on the same TextView, which replaces the previous
        // one, so rebinding does not stack handlers.
        containerView.findViewById<TextView>(R.id.tv_text).setOnClickListener {
            analyticsReport("BlogNewMessageBtnCli")
            callback.invoke("ITEM_CLICK_NEW_MESSAGE", null)
        }
    }
}
