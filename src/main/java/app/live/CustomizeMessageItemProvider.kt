/*
 * The IM kit draws each CustomizeMessage through this provider, matched by its ProviderTag.
 * newView makes a bare TextView, bindView fills it with the message content, and getContentSummary
 * returns that same text as the message's summary. A null content shows as empty text in both
 * places.
 */
package app.live

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velmenia.live.business.letter.custom.CustomizeMessage
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

/**
 * Renders a CustomizeMessage in a conversation as a text bubble holding its content.
 */
@ProviderTag(messageContent = CustomizeMessage::class)
class CustomizeMessageItemProvider : IContainerItemProvider.MessageProvider<CustomizeMessage>() {

    override fun newView(context: Context, group: ViewGroup): View = TextView(context)

    override fun bindView(view: View, position: Int, content: CustomizeMessage, message: UIMessage) {
        (view as TextView).text = content.content.orEmpty()
    }

    override fun getContentSummary(data: CustomizeMessage): Spannable = SpannableString(data.content.orEmpty())

    /**
     * Taps on the bubble do nothing.
     */
    override fun onItemClick(view: View, position: Int, content: CustomizeMessage, message: UIMessage) {}
}
